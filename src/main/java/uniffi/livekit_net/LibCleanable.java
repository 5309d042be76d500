package uniffi.livekit_net;

import kotlin.jvm.internal.Intrinsics;
import com.sun.jna.internal.Cleaner;

/**
 * Wraps an Cleaner.Cleanable registration so HttpClient can clean it through CleanerRegistry.
 */
final class LibCleanable implements CleanerRegistry.Cleanable {
    private final Cleaner.Cleanable cleanable;

    public LibCleanable(Cleaner.Cleanable cleanable) {
        Intrinsics.checkNotNullParameter(cleanable, "cleanable");
        this.cleanable = cleanable;
    }

    @Override
    public void clean() {
        this.cleanable.clean();
    }
}
