/*
 * UniffiLib.cleaner() hands out one shared instance of this for the whole library.
 */
package uniffi.livekit_net;

/** Runs a clean-up task once the registered object is cleaned or becomes unreachable. */
public interface CleanerRegistry {
    Cleanable register(Object value, Runnable cleanUpTask);

    interface Cleanable {
        void clean();
    }
}
