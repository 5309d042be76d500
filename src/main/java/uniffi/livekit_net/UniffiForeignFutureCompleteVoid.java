/*
 * Same as the buffer form, but the result carries only a call status.
 */
package uniffi.livekit_net;

import com.sun.jna.Callback;

public interface UniffiForeignFutureCompleteVoid extends Callback {
    void callback(long callbackData, UniffiForeignFutureResultVoid.UniffiByValue result);
}
