package io.livekit.uniffi;

/** Runs a clean-up task once the registered object is cleaned or becomes unreachable. */
public interface UniffiCleaner {
    Cleaner2 register2(Object value, Runnable cleanUpTask);

    interface Cleaner2 {
        void clean();
    }
}
