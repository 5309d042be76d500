package app.flow.internal;

import kotlinx.coroutines.flow.internal.AbortFlowException;

public abstract class RecoveryHelper {
    public static final void checkOrRethrow(AbortFlowException exception, Object owner) {
        // This compares by identity, not equals, and rethrows unless the exception carries exactly
        // owner.
        if (exception.owner != owner) {
            throw exception;
        }
    }
}
