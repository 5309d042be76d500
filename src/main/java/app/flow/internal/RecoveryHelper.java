package app.flow.internal;

import kotlinx.coroutines.flow.internal.AbortFlowException;

public abstract class RecoveryHelper {
    public static final void checkOrRethrow(AbortFlowException resumeMismatchException, Object obj) {
        // This compares by identity, not equals, and rethrows unless the exception carries exactly
        // obj.
        if (resumeMismatchException.owner != obj) {
            throw resumeMismatchException;
        }
    }
}
