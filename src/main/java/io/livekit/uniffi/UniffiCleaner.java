/*
 * UniffiLib.getCleaner returns one shared JavaCleaner as the implementation.
 */
package io.livekit.uniffi;

/** Runs a clean-up task once the registered object is cleaned or becomes unreachable. */
public interface UniffiCleaner {
    Cleanable register(Object value, Runnable cleanUpTask);

    interface Cleanable {
        void clean();
    }
}
