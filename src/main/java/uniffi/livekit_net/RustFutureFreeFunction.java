package uniffi.livekit_net;

import C2.H_2;

/**
 * Frees the native future and is handed to rustCallAsync for when the future is done.
 */
final class RustFutureFreeFunction extends O2.s_2 implements N2.l_2 {
    public static final RustFutureFreeFunction INSTANCE = new RustFutureFreeFunction();

    RustFutureFreeFunction() {
        super(1);
    }

    @Override
    public Object k(Object future) {
        invoke(((Number) future).longValue());
        return H_2.a;
    }

    public final void invoke(long future) {
        UniffiLib.INSTANCE.ffi_livekit_net_rust_future_free_rust_buffer(future);
    }
}
