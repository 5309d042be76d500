/*
 * Implemented by CallStatusChecker.ContinuationCallback; data is the handle a poll was given.
 */
package io.livekit.uniffi;

import com.sun.jna.Callback;

/** Native code calls it when a polled future may have made progress (0 ready, 1 poll again). */
public interface UniffiRustFutureContinuationCallback extends Callback {
    void callback(long data, byte pollResult);
}
