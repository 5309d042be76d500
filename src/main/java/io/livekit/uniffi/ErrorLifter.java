/*
 * CallStatusChecker.check throws whatever an implementation returns from lift.
 */
package io.livekit.uniffi;

/** Turns the error buffer of a call that failed with status 1 into its exception. */
public interface ErrorLifter<E extends Exception> {
    E lift(RustBuffer.ByValue error_buf);
}
