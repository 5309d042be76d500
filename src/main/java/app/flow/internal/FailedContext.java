/*
 * Pairs a coroutine context with a thrown exception: every context operation, lookup, key removal,
 * folding and combining, is passed to the wrapped old context, and the exception is reachable only
 * through the public field.
 */
package app.flow.internal;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class FailedContext implements CoroutineContext {
    public final Throwable exception;
    private final CoroutineContext oldContext;

    public FailedContext(Throwable exception, CoroutineContext oldContext) {
        this.oldContext = oldContext;
        this.exception = exception;
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        return oldContext.minusKey(key);
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return oldContext.fold(initial, operation);
    }

    @Override
    public Element get(Key key) {
        return oldContext.get(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        // The combined context is built from oldContext alone, so it does not carry the exception.
        return oldContext.plus(context);
    }
}
