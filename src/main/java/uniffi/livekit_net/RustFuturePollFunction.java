package uniffi.livekit_net;

import C2.H_2;

/**
 * Adapts the native poll function to the three-argument form rustCallAsync takes. Readiness comes
 * back through the callback with data.
 */
final class RustFuturePollFunction extends O2.s_2 implements N2.q_2 {
    public static final RustFuturePollFunction INSTANCE = new RustFuturePollFunction();

    RustFuturePollFunction() {
        super(3);
    }

    @Override
    public Object h(Object future, Object callback, Object data) {
        invoke(((Number) future).longValue(), (UniffiRustFutureContinuationCallback) callback, ((Number) data).longValue());
        return H_2.a;
    }

    public final void invoke(long future, UniffiRustFutureContinuationCallback callback, long data) {
        O2.r_2.e(callback, "callback");
        UniffiLib.INSTANCE.ffi_livekit_net_rust_future_poll_rust_buffer(future, callback, data);
    }
}
