/*
 * Adapts the native complete step for void futures into a two-argument function object, which
 * rustCallAsync uses to finish a future whose result carries no value; the caller's status object
 * is passed straight through to the native function.
 */
package io.livekit.uniffi;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.jetbrains.annotations.NotNull;

final class RustFutureCompleteVoid extends Lambda implements Function2 {
    public static final RustFutureCompleteVoid INSTANCE = new RustFutureCompleteVoid();

    RustFutureCompleteVoid() {
        super(2);
    }

    public final void complete(long future, @NotNull UniffiRustCallStatus status) {
        Intrinsics.checkNotNullParameter(status, "status");
        UniffiLib.Companion.ffi_livekit_uniffi_rust_future_complete_void(future, status);
    }

    @Override // kotlin.jvm.functions.Function2
    public Object invoke(Object obj, Object obj2) {
        // The arguments arrive boxed: the first is unboxed from Number into the future handle, and
        // the second is cast to the call status.
        complete(((Number) obj).longValue(), (UniffiRustCallStatus) obj2);
        return Unit.INSTANCE;
    }
}
