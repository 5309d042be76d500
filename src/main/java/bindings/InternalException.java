/*
 * Unchecked, so it passes through callers and suspend functions undeclared.
 */
package bindings;

/** A failure of the bindings themselves, or an unexpected error (status 2) of a native call. */
public class InternalException extends RuntimeException {
    public InternalException(String message) {
        super(message);
    }
}
