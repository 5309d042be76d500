/*
 * Result handler for void futures, passed to rustCallAsync by
 * OutgoingDataStreamManagerDelegateImpl; it only checks that the Unit value is not null, and
 * invoke always returns Unit.
 */
package io.livekit.uniffi;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.jetbrains.annotations.NotNull;

final class VoidResultHandler extends Lambda implements Function1 {
    public static final VoidResultHandler INSTANCE = new VoidResultHandler();

    VoidResultHandler() {
        super(1);
    }

    public final void accept(@NotNull Unit it) {
        // There is no value to convert, so the null check is the handler's whole job.
        Intrinsics.checkNotNullParameter(it, "it");
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        accept((Unit) obj);
        return Unit.INSTANCE;
    }
}
