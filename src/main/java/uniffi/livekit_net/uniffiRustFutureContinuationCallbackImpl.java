package uniffi.livekit_net;

public final class uniffiRustFutureContinuationCallbackImpl implements UniffiRustFutureContinuationCallback {
    public static final uniffiRustFutureContinuationCallbackImpl INSTANCE = new uniffiRustFutureContinuationCallbackImpl();

    private uniffiRustFutureContinuationCallbackImpl() {
    }

    /**
     * Resumes the continuation stored under data, handing it the poll result.
     */
    @Override
    public void callback(long data, byte pollResult) {
        Byte boxPollResult = Byte.valueOf(pollResult);
        ((F2.e_2) RustCallHelpers.continuationMap().get(data)).resumeWith(C2.s_2.b(boxPollResult));
    }
}
