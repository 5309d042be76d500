/*
 * Send slot of the WsConnection table: it gets the frame, a completion callback with its data, and
 * an out struct for a drop callback.
 */
package uniffi.livekit_net;

import com.sun.jna.Callback;

public interface UniffiCallbackInterfaceWsConnectionMethod0 extends Callback {
    void callback(long uniffiHandle, RustBuffer.ByValue frame, UniffiForeignFutureCompleteVoid uniffiFutureCallback, long uniffiCallbackData, UniffiForeignFutureDroppedCallbackStruct uniffiOutDroppedCallback);
}
