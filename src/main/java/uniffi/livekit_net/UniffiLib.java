/*
 * Binds the native library through JNA, each method mapping to the native function of the same
 * name. INSTANCE is created when the interface is first used, and loading then also registers the
 * WsConnection callback table, so the table is in place before any call through INSTANCE.
 */
package uniffi.livekit_net;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * The native livekit net core, in the "livekit_uniffi" library. Loading registers the WsConnection
 * callback table.
 */
public interface UniffiLib extends Library {
    UniffiLib INSTANCE = Loader.load();

    default CleanerRegistry cleaner() {
        return Loader.CLEANER;
    }

    final class Loader {
        /**
         * One cleaner registry shared by every caller of cleaner().
         */
        static final CleanerRegistry CLEANER = new JavaCleanerRegistry();

        private Loader() {}

        static UniffiLib load() {
            UniffiLib lib = Native.load("livekit_uniffi", UniffiLib.class);
            uniffiCallbackInterfaceWsConnection.INSTANCE.register(lib);
            return lib;
        }
    }

    RustBuffer.ByValue ffi_livekit_net_rustbuffer_alloc(long size, UniffiRustCallStatus status);

    void ffi_livekit_net_rustbuffer_free(RustBuffer.ByValue buffer, UniffiRustCallStatus status);

    /**
     * These poll, complete and free functions fit the pollFunc, completeFunc and freeFunc that
     * rustCallAsync takes.
     */
    void ffi_livekit_net_rust_future_poll_rust_buffer(long future, UniffiRustFutureContinuationCallback callback, long callbackData);

    RustBuffer.ByValue ffi_livekit_net_rust_future_complete_rust_buffer(long future, UniffiRustCallStatus status);

    void ffi_livekit_net_rust_future_free_rust_buffer(long future);

    long uniffi_livekit_net_fn_clone_httpclient(long handle, UniffiRustCallStatus status);

    void uniffi_livekit_net_fn_free_httpclient(long handle, UniffiRustCallStatus status);

    /**
     * Takes no call status and returns a long, the shape of future that rustCallAsync polls.
     */
    long uniffi_livekit_net_fn_method_httpclient_request(long handle, RustBuffer.ByValue method, RustBuffer.ByValue url, RustBuffer.ByValue headers, RustBuffer.ByValue body);

    void uniffi_livekit_net_fn_init_callback_vtable_wsconnection(UniffiVTableCallbackInterfaceWsConnection.UniffiByValue vtable);
}
