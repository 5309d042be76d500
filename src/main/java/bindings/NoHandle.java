/*
 * A singleton token; the private constructor keeps INSTANCE the only value.
 */
package bindings;

/** Marks the constructors that wrap a handle native code already made. */
public final class NoHandle {
    public static final NoHandle INSTANCE = new NoHandle();

    private NoHandle() {}
}
