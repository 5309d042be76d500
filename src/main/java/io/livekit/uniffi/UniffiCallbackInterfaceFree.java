/*
 * JNA callback: native code passes a handle and expects no result.
 */
package io.livekit.uniffi;

import com.sun.jna.Callback;

public interface UniffiCallbackInterfaceFree extends Callback {
    void callback(long handle);
}
