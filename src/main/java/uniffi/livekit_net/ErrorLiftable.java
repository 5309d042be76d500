/*
 * RustCallHelpers.checkCallStatus throws the returned exception as is.
 */
package uniffi.livekit_net;

/** Turns the error buffer of a call that failed with status 1 into its exception. */
public interface ErrorLiftable {
    Exception lift(RustBuffer.ByValue error_buf);
}
