package uniffi.livekit_net;

/**
 * Same contract as JavaCleanerRegistry, backed by S1.a_2 instead of java.lang.ref.Cleaner.
 */
final class LibCleanerRegistry implements CleanerRegistry {
    private final S1.a_2 cleaner = S1.a_2.f();

    public LibCleanerRegistry() {
    }

    @Override
    public CleanerRegistry.Cleanable register(Object value, Runnable cleanUpTask) {
        O2.r_2.e(value, "value");
        O2.r_2.e(cleanUpTask, "cleanUpTask");
        S1.a_2.a_3 register = this.cleaner.g(value, cleanUpTask);
        O2.r_2.d(register, "register(...)");
        return new LibCleanable(register);
    }
}
