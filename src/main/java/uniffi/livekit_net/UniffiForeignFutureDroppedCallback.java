/*
 * The free slot of the dropped-callback struct; it gets that struct's handle.
 */
package uniffi.livekit_net;

import com.sun.jna.Callback;

public interface UniffiForeignFutureDroppedCallback extends Callback {
    void callback(long handle);
}
