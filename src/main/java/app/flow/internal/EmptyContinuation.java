/*
 * Provides one shared continuation, reachable through INSTANCE, that reports the empty coroutine
 * context and ignores every result or failure passed to resumeWith; the private constructor keeps
 * it single.
 */
package app.flow.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

final class EmptyContinuation implements Continuation {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();
    private static final CoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;

    @Override // Continuation
    public CoroutineContext getContext() {
        return emptyContext;
    }

    @Override // Continuation
    public void resumeWith(Object result) {
    }

    private EmptyContinuation() {
    }
}
