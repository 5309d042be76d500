/*
 * Same shape as Method0: a long stream id, an identity buffer, an out-pointer and a status.
 */
package io.livekit.uniffi;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public interface UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod1 extends Callback {
    void callback(long uniffiHandle, long streamId, RustBuffer.ByValue identity, Pointer uniffiOutReturn, UniffiRustCallStatus uniffiCallStatus);
}
