/*
 * Asks native code to poll a future, passing the continuation callback and a data value. That
 * value later keys the waiting continuation in the continuation map. rustCallAsync receives this
 * as the poll step for HttpClient.request, and the boxed overload unboxes future and data from
 * Number and returns Unit.
 */
package uniffi.livekit_net;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

final class RustFuturePollFunction extends Lambda implements Function3 {
    public static final RustFuturePollFunction INSTANCE = new RustFuturePollFunction();

    RustFuturePollFunction() {
        super(3);
    }

    @Override
    public Object invoke(Object future, Object callback, Object data) {
        invoke(((Number) future).longValue(), (UniffiRustFutureContinuationCallback) callback, ((Number) data).longValue());
        return Unit.INSTANCE;
    }

    public final void invoke(long future, UniffiRustFutureContinuationCallback callback, long data) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        UniffiLib.INSTANCE.ffi_livekit_net_rust_future_poll_rust_buffer(future, callback, data);
    }
}
