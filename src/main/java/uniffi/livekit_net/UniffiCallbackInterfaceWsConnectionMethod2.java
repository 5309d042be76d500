/*
 * CloseConnection slot of the WsConnection table; it takes no arguments and completes with void.
 */
package uniffi.livekit_net;

import com.sun.jna.Callback;

public interface UniffiCallbackInterfaceWsConnectionMethod2 extends Callback {
    void callback(long uniffiHandle, UniffiForeignFutureCompleteVoid uniffiFutureCallback, long uniffiCallbackData, UniffiForeignFutureDroppedCallbackStruct uniffiOutDroppedCallback);
}
