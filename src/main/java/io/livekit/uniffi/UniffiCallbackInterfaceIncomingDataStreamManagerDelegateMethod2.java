/*
 * Here the stream id crosses as a buffer, as onStreamClosed takes it as a String.
 */
package io.livekit.uniffi;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public interface UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod2 extends Callback {
    void callback(long uniffiHandle, RustBuffer.ByValue streamId, RustBuffer.ByValue identity, Pointer uniffiOutReturn, UniffiRustCallStatus uniffiCallStatus);
}
