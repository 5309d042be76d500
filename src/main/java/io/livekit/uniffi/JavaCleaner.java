package io.livekit.uniffi;

final class JavaCleaner implements UniffiCleaner {
    private final S1.a_2 cleaner = S1.a_2.f();

    public JavaCleaner() {
    }

    @Override
    public UniffiCleaner.Cleaner2 register2(Object value, Runnable cleanUpTask) {
        O2.r_2.e(value, "value");
        O2.r_2.e(cleanUpTask, "cleanUpTask");
        // The registration result is wrapped so callers see only Cleaner2 and can trigger cleanup
        // through clean.
        S1.a_2.a_3 cleanable = this.cleaner.g(value, cleanUpTask);
        O2.r_2.d(cleanable, "register(...)");
        return new CleanableWrapper(cleanable);
    }
}
