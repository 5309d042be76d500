/*
 * Receives native poll notifications. The data value keys a suspended continuation in the shared
 * continuation map, and that continuation is resumed with the poll result boxed as a Byte.
 */
package uniffi.livekit_net;

import kotlin.coroutines.Continuation;

public final class uniffiRustFutureContinuationCallbackImpl implements UniffiRustFutureContinuationCallback {
    public static final uniffiRustFutureContinuationCallbackImpl INSTANCE = new uniffiRustFutureContinuationCallbackImpl();

    private uniffiRustFutureContinuationCallbackImpl() {
    }

    @Override
    public void callback(long data, byte pollResult) {
        Byte boxPollResult = Byte.valueOf(pollResult);
        ((Continuation) RustCallHelpers.continuationMap().get(data)).resumeWith(boxPollResult);
    }
}
