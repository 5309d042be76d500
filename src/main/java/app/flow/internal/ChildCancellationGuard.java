/*
 * Scoped coroutine bound to a completion continuation that overrides how child cancellation
 * propagates, so that returning true tells the child its cancellation was handled and the scope
 * keeps running.
 */
package app.flow.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.flow.internal.ChildCancelledException;
import kotlinx.coroutines.internal.ScopeCoroutine;

final class ChildCancellationGuard extends ScopeCoroutine {
    public ChildCancellationGuard(CoroutineContext context, Continuation completion) {
        super(context, completion);
    }

    @Override
    public boolean childCancelled(Throwable exception) {
        // A ChildCancelledException always counts as recovered. Other exceptions cancel
        // this coroutine.
        return (exception instanceof ChildCancelledException) ? true : cancelCoroutine(exception);
    }
}
