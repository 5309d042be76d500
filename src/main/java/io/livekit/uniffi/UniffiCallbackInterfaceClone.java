/*
 * JNA callback: native code passes a handle and gets a long back.
 */
package io.livekit.uniffi;

import com.sun.jna.Callback;

public interface UniffiCallbackInterfaceClone extends Callback {
    long callback(long handle);
}
