package io.livekit.uniffi;

import kotlin.jvm.internal.Intrinsics;
import com.sun.jna.internal.Cleaner;

/**
 * Adapts the registration result to UniffiCleaner.Cleanable; clean only forwards to it.
 */
final class CleanableWrapper implements UniffiCleaner.Cleanable {
    private final Cleaner.Cleanable cleanable;

    public CleanableWrapper(Cleaner.Cleanable cleanable) {
        Intrinsics.checkNotNullParameter(cleanable, "cleanable");
        this.cleanable = cleanable;
    }

    @Override
    public void clean() {
        this.cleanable.clean();
    }
}
