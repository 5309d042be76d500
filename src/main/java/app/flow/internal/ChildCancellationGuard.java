package app.flow.internal;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import scope.AbstractCollector;

final class ChildCancellationGuard extends AbstractCollector {
    public ChildCancellationGuard(CoroutineContext context, Continuation completion) {
        super(context, completion);
    }

    @Override
    public boolean recover(Throwable exception) {
        // A ChildCancelledException always counts as recovered. Other exceptions go to
        // isRecoverable.
        return (exception instanceof ChildCancelledException) ? true : isRecoverable(exception);
    }
}
