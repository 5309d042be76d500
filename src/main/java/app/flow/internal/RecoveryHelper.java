package app.flow.internal;

public abstract class RecoveryHelper {
    public static final void checkOrRethrow(ResumeMismatchException resumeMismatchException, Object obj) {
        // This compares by identity, not equals, and rethrows unless the exception carries exactly
        // obj.
        if (resumeMismatchException.value != obj) {
            throw resumeMismatchException;
        }
    }
}
