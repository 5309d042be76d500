/*
 * Adapts the native poll step for void futures into a three-argument function object for
 * rustCallAsync. It takes the future handle, a continuation callback and a long of callback data;
 * the two longs are unboxed from Number, and all three are handed unchanged to the native poll
 * function.
 */
package io.livekit.uniffi;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.jetbrains.annotations.NotNull;

final class RustFuturePollVoid extends Lambda implements Function3 {
    public static final RustFuturePollVoid INSTANCE = new RustFuturePollVoid();

    RustFuturePollVoid() {
        super(3);
    }

    public final void poll(long future, @NotNull UniffiRustFutureContinuationCallback callback, long callbackData) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        UniffiLib.Companion.ffi_livekit_uniffi_rust_future_poll_void(future, callback, callbackData);
    }

    @Override // kotlin.jvm.functions.Function3
    public Object invoke(Object obj, Object obj2, Object obj3) {
        // The first and third arguments must be Number instances, since they are unboxed to long
        // before the call.
        poll(((Number) obj).longValue(), (UniffiRustFutureContinuationCallback) obj2, ((Number) obj3).longValue());
        return Unit.INSTANCE;
    }
}
