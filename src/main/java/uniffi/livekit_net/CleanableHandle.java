package uniffi.livekit_net;

import java.lang.ref.Cleaner;

/**
 * Wraps a java.lang.ref.Cleaner registration, whose cleaning action runs at most once.
 */
final class CleanableHandle implements CleanerRegistry.Cleanable {
    private final Cleaner.Cleanable cleanable;

    public CleanableHandle(Cleaner.Cleanable cleanable) {
        O2.r_2.e(cleanable, "cleanable");
        this.cleanable = cleanable;
    }

    @Override
    public void clean() {
        this.cleanable.clean();
    }
}
