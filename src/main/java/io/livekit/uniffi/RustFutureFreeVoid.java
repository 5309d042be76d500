/*
 * Adapts the native free step for void futures into a one-argument function object for
 * rustCallAsync, with the future handle unboxed from Number before the native free call.
 */
package io.livekit.uniffi;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class RustFutureFreeVoid extends Lambda implements Function1 {
    public static final RustFutureFreeVoid INSTANCE = new RustFutureFreeVoid();

    RustFutureFreeVoid() {
        super(1);
    }

    public final void free(long future) {
        UniffiLib.Companion.ffi_livekit_uniffi_rust_future_free_void(future);
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        // Unit is returned only because the function object has to produce a value.
        free(((Number) obj).longValue());
        return Unit.INSTANCE;
    }
}
