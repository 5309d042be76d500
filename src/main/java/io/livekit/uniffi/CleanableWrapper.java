package io.livekit.uniffi;

/**
 * Adapts the registration result to Cleaner2; clean only forwards to it.
 */
final class CleanableWrapper implements UniffiCleaner.Cleaner2 {
    private final S1.a_2.a_3 cleanable;

    public CleanableWrapper(S1.a_2.a_3 cleanable) {
        O2.r_2.e(cleanable, "cleanable");
        this.cleanable = cleanable;
    }

    @Override
    public void clean() {
        this.cleanable.a();
    }
}
