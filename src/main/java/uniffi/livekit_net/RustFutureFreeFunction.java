/*
 * Frees a native future by handle, and HttpClient.request hands it to rustCallAsync as the cleanup
 * step. The boxed overload unboxes any Number and returns Unit, as Function1 requires.
 */
package uniffi.livekit_net;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

final class RustFutureFreeFunction extends Lambda implements Function1 {
    public static final RustFutureFreeFunction INSTANCE = new RustFutureFreeFunction();

    RustFutureFreeFunction() {
        super(1);
    }

    @Override
    public Object invoke(Object future) {
        invoke(((Number) future).longValue());
        return Unit.INSTANCE;
    }

    public final void invoke(long future) {
        UniffiLib.INSTANCE.ffi_livekit_net_rust_future_free_rust_buffer(future);
    }
}
