/*
 * Shared one-argument function that accepts the Unit produced by a text-stream-opened task and
 * does nothing with it beyond rejecting null.
 */
package io.livekit.uniffi;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class TextStreamOpenedNoOpHandler extends Lambda implements Function1 {
    public static final TextStreamOpenedNoOpHandler instance = new TextStreamOpenedNoOpHandler();

    public final void invoke(Unit it) {
        // Throws when given null, naming the quoted parameter in the error.
        Intrinsics.checkNotNullParameter(it, "<anonymous parameter 0>");
    }

    @Override
    public Object invoke(Object o) {
        // A non-Unit argument fails this cast with a ClassCastException.
        invoke((Unit) o);
        return Unit.INSTANCE;
    }

    TextStreamOpenedNoOpHandler() {
        super(1);
    }
}
