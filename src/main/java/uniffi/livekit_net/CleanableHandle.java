/*
 * Adapts a java.lang.ref.Cleaner registration to CleanerRegistry.Cleanable, and clean() delegates
 * to it. Cleaner runs the registered task at most once, however often clean is called.
 */
package uniffi.livekit_net;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.Cleaner;

final class CleanableHandle implements CleanerRegistry.Cleanable {
    private final Cleaner.Cleanable cleanable;

    public CleanableHandle(Cleaner.Cleanable cleanable) {
        Intrinsics.checkNotNullParameter(cleanable, "cleanable");
        this.cleanable = cleanable;
    }

    @Override
    public void clean() {
        this.cleanable.clean();
    }
}
