/*
 * JNA callback shape: a delegate handle, one argument buffer, an out-pointer and a status.
 */
package io.livekit.uniffi;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

public interface UniffiCallbackInterfaceLocalDataTrackManagerDelegateMethod0 extends Callback {
    void callback(long uniffiHandle, RustBuffer.ByValue argument, Pointer uniffiOutReturn, UniffiRustCallStatus uniffiCallStatus);
}
