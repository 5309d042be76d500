/*
 * Completes a native request future and returns its RustBuffer result; any failure is written into
 * the supplied call status. rustCallAsync receives it as the completion step for
 * HttpClient.request. The untyped overload unboxes the future handle from any Number.
 */
package uniffi.livekit_net;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class RustFutureCompleteFunction extends Lambda implements Function2 {
    public static final RustFutureCompleteFunction INSTANCE = new RustFutureCompleteFunction();

    RustFutureCompleteFunction() {
        super(2);
    }

    @Override
    public Object invoke(Object future, Object status) {
        return invoke(((Number) future).longValue(), (UniffiRustCallStatus) status);
    }

    public final RustBuffer.ByValue invoke(long future, UniffiRustCallStatus status) {
        Intrinsics.checkNotNullParameter(status, "status");
        return UniffiLib.INSTANCE.ffi_livekit_net_rust_future_complete_rust_buffer(future, status);
    }
}
