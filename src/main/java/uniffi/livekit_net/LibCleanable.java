package uniffi.livekit_net;

/**
 * Wraps an S1.a_2.a_3 registration so HttpClient can clean it through CleanerRegistry.
 */
final class LibCleanable implements CleanerRegistry.Cleanable {
    private final S1.a_2.a_3 cleanable;

    public LibCleanable(S1.a_2.a_3 cleanable) {
        O2.r_2.e(cleanable, "cleanable");
        this.cleanable = cleanable;
    }

    @Override
    public void clean() {
        this.cleanable.a();
    }
}
