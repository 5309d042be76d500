package uniffi.livekit_net;

import java.lang.ref.Cleaner;

final class JavaCleanerRegistry implements CleanerRegistry {
    /**
     * Each registry creates its own Cleaner, which uses its own thread.
     */
    private final Cleaner cleaner = Cleaner.create();

    public JavaCleanerRegistry() {
    }

    @Override
    public CleanerRegistry.Cleanable register(Object value, Runnable cleanUpTask) {
        O2.r_2.e(value, "value");
        O2.r_2.e(cleanUpTask, "cleanUpTask");
        // The task must not reference value, or value never becomes unreachable and the task only
        // runs through an explicit clean.
        Cleaner.Cleanable register = this.cleaner.register(value, cleanUpTask);
        O2.r_2.d(register, "register(...)");
        return new CleanableHandle(register);
    }
}
