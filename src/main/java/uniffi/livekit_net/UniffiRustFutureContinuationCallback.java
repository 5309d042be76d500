/*
 * data is the handle rustCallAsync stored its continuation under; a pollResult of 0 means ready.
 */
package uniffi.livekit_net;

import com.sun.jna.Callback;

public interface UniffiRustFutureContinuationCallback extends Callback {
    void callback(long data, byte pollResult);
}
