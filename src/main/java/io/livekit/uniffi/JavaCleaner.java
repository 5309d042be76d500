package io.livekit.uniffi;

import kotlin.jvm.internal.Intrinsics;
import com.sun.jna.internal.Cleaner;

final class JavaCleaner implements UniffiCleaner {
    private final Cleaner cleaner = Cleaner.getCleaner();

    public JavaCleaner() {
    }

    @Override
    public UniffiCleaner.Cleanable register(Object value, Runnable cleanUpTask) {
        Intrinsics.checkNotNullParameter(value, "value");
        Intrinsics.checkNotNullParameter(cleanUpTask, "cleanUpTask");
        // The registration result is wrapped so callers see only UniffiCleaner.Cleanable and can
        // trigger cleanup through clean.
        Cleaner.Cleanable cleanable = this.cleaner.register(value, cleanUpTask);
        Intrinsics.checkNotNullExpressionValue(cleanable, "register(...)");
        return new CleanableWrapper(cleanable);
    }
}
