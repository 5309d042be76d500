/*
 * Thrown by HandleMap.get; as an InternalException it stays unchecked.
 */
package bindings;

/** A handle that the map does not hold. */
public class HandleMapException extends InternalException {
    public HandleMapException(String message) {
        super(message);
    }
}
