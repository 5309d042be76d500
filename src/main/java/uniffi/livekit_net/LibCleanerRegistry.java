/*
 * Registers cleanup tasks with JNA's cleaner and wraps each registration in a LibCleanable.
 * Callers can then run a task early through CleanerRegistry.Cleanable.
 */
package uniffi.livekit_net;

import kotlin.jvm.internal.Intrinsics;
import com.sun.jna.internal.Cleaner;

/**
 * Same contract as JavaCleanerRegistry, backed by com.sun.jna.internal.Cleaner instead of java.lang.ref.Cleaner.
 */
final class LibCleanerRegistry implements CleanerRegistry {
    /**
     * Obtained from Cleaner.getCleaner() rather than created per registry as JavaCleanerRegistry
     * does with Cleaner.create().
     */
    private final Cleaner cleaner = Cleaner.getCleaner();

    public LibCleanerRegistry() {
    }

    @Override
    public CleanerRegistry.Cleanable register(Object value, Runnable cleanUpTask) {
        Intrinsics.checkNotNullParameter(value, "value");
        Intrinsics.checkNotNullParameter(cleanUpTask, "cleanUpTask");
        // The registration is checked for null before wrapping, so a missing result fails here
        // rather than in a later clean().
        Cleaner.Cleanable register = this.cleaner.register(value, cleanUpTask);
        Intrinsics.checkNotNullExpressionValue(register, "register(...)");
        return new LibCleanable(register);
    }
}
