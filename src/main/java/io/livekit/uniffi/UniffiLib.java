/*
 * Declares the native functions the wrappers call. Calls fill a UniffiRustCallStatus that callers
 * pass to CallStatusChecker.check; buffers go in through RustBuffer.of and come out through
 * RustBuffer.take; native objects are long handles with paired clone and free functions; and
 * futures are driven by poll, complete and free.
 */
package io.livekit.uniffi;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * The native livekit core, loaded through JNA as "livekit_uniffi". Loading registers the callback
 * tables through which native code calls Java delegates.
 */
public interface UniffiLib extends Library {
    /**
     * Interface fields are static and set when UniffiLib first initializes; if loading fails, that
     * and every later use of UniffiLib throw.
     */
    UniffiLib Companion = UniffiLibLoader.load();
    UniffiLib UniffiLibInstance = Companion;

    default UniffiCleaner getCleaner() {
        return UniffiLibLoader.CLEANER;
    }

    final class UniffiLibLoader {
        static final UniffiCleaner CLEANER = new JavaCleaner();

        private UniffiLibLoader() {}

        static UniffiLib load() {
            // JNA maps each method here to the native function of the same name.
            UniffiLib lib = Native.load("livekit_uniffi", UniffiLib.class);
            // Registration takes lib directly because Companion is not yet assigned while load
            // runs.
            uniffiCallbackInterfaceIncomingDataStreamManagerDelegate.instance.register(lib);
            uniffiCallbackInterfaceLocalDataTrackManagerDelegate.instance.register(lib);
            return lib;
        }
    }

    /**
     * Allocates a buffer of size bytes for RustBuffer.of to fill.
     */
    RustBuffer.ByValue ffi_livekit_uniffi_rustbuffer_alloc(long size, UniffiRustCallStatus status);

    /**
     * RustBuffer.take calls this after copying the bytes out.
     */
    void ffi_livekit_uniffi_rustbuffer_free(RustBuffer.ByValue buffer, UniffiRustCallStatus status);

    /**
     * Takes no status; CallStatusChecker passes a continuationMap handle as callbackData and
     * expects it back in the callback.
     */
    void ffi_livekit_uniffi_rust_future_poll_void(long future, UniffiRustFutureContinuationCallback callback, long callbackData);

    /**
     * Fills a status that rustCallAsync checks before lifting.
     */
    void ffi_livekit_uniffi_rust_future_complete_void(long future, UniffiRustCallStatus status);

    void ffi_livekit_uniffi_rust_future_free_void(long future);

    /**
     * Takes its vtable struct by value.
     */
    void uniffi_livekit_uniffi_fn_init_callback_vtable_incomingdatastreammanagerdelegate(UniffiVTableCallbackInterfaceIncomingDataStreamManagerDelegate.UniffiByValue vtable);

    void uniffi_livekit_uniffi_fn_init_callback_vtable_localdatatrackmanagerdelegate(UniffiVTableCallbackInterfaceLocalDataTrackManagerDelegate.UniffiByValue vtable);

    /**
     * Clone returns another handle to the same native object; each handle is released by its own
     * free call.
     */
    long uniffi_livekit_uniffi_fn_clone_remotedatatrack(long handle, UniffiRustCallStatus status);

    void uniffi_livekit_uniffi_fn_free_remotedatatrack(long handle, UniffiRustCallStatus status);

    /**
     * Returned buffers belong to the caller, who reads and frees them with RustBuffer.take.
     */
    RustBuffer.ByValue uniffi_livekit_uniffi_fn_method_remotedatatrack_info(long handle, UniffiRustCallStatus status);

    RustBuffer.ByValue uniffi_livekit_uniffi_fn_method_remotedatatrack_publisher_identity(long handle, UniffiRustCallStatus status);

    /**
     * Its argument types match what RemoteDataTrackManagerDelegateConverter.lower and
     * OptionsConverter.lower return.
     */
    long uniffi_livekit_uniffi_fn_constructor_remotedatatrackmanager_new(long delegate, RustBuffer.ByValue options, UniffiRustCallStatus status);

    long uniffi_livekit_uniffi_fn_clone_remotedatatrackmanager(long handle, UniffiRustCallStatus status);

    void uniffi_livekit_uniffi_fn_free_remotedatatrackmanager(long handle, UniffiRustCallStatus status);

    /**
     * The call takes over its buffer argument, so a lowered buffer is passed once only.
     */
    void uniffi_livekit_uniffi_fn_method_remotedatatrackmanager_handle_subscriber_handles(long handle, RustBuffer.ByValue res, UniffiRustCallStatus status);

    void uniffi_livekit_uniffi_fn_method_remotedatatrackmanager_handle_sfu_join_response(long handle, RustBuffer.ByValue res, UniffiRustCallStatus status);

    void uniffi_livekit_uniffi_fn_method_remotedatatrackmanager_handle_sfu_participant_update(long handle, RustBuffer.ByValue res, RustBuffer.ByValue localParticipantIdentity, UniffiRustCallStatus status);

    void uniffi_livekit_uniffi_fn_method_remotedatatrackmanager_resend_subscription_updates(long handle, UniffiRustCallStatus status);

    void uniffi_livekit_uniffi_fn_method_remotedatatrackmanager_handle_packet_received(long handle, RustBuffer.ByValue packet, UniffiRustCallStatus status);

    long uniffi_livekit_uniffi_fn_clone_remotedatatrackmanagerdelegate(long handle, UniffiRustCallStatus status);

    void uniffi_livekit_uniffi_fn_free_remotedatatrackmanagerdelegate(long handle, UniffiRustCallStatus status);

    void uniffi_livekit_uniffi_fn_method_remotedatatrackmanagerdelegate_on_signal_request(long handle, RustBuffer.ByValue request, UniffiRustCallStatus status);

    void uniffi_livekit_uniffi_fn_method_remotedatatrackmanagerdelegate_on_track_unpublished(long handle, RustBuffer.ByValue sid, UniffiRustCallStatus status);

    /**
     * The track crosses as a long handle, as RemoteDataTrackConverter.lower produces.
     */
    void uniffi_livekit_uniffi_fn_method_remotedatatrackmanagerdelegate_on_track_published(long handle, long track, UniffiRustCallStatus status);

    long uniffi_livekit_uniffi_fn_clone_remoteparticipantregistrydelegate(long handle, UniffiRustCallStatus status);

    void uniffi_livekit_uniffi_fn_free_remoteparticipantregistrydelegate(long handle, UniffiRustCallStatus status);

    RustBuffer.ByValue uniffi_livekit_uniffi_fn_method_remoteparticipantregistrydelegate_remote_identities(long handle, UniffiRustCallStatus status);

    RustBuffer.ByValue uniffi_livekit_uniffi_fn_method_remoteparticipantregistrydelegate_remote_capabilities(long handle, RustBuffer.ByValue identity, UniffiRustCallStatus status);

    /**
     * Returns an i32 directly rather than a buffer.
     */
    int uniffi_livekit_uniffi_fn_method_remoteparticipantregistrydelegate_remote_client_protocol(long handle, RustBuffer.ByValue identity, UniffiRustCallStatus status);

    long uniffi_livekit_uniffi_fn_clone_textstreamreader(long handle, UniffiRustCallStatus status);

    void uniffi_livekit_uniffi_fn_free_textstreamreader(long handle, UniffiRustCallStatus status);

    long uniffi_livekit_uniffi_fn_clone_localdatatrackmanagerdelegate(long handle, UniffiRustCallStatus status);

    void uniffi_livekit_uniffi_fn_free_localdatatrackmanagerdelegate(long handle, UniffiRustCallStatus status);

    void uniffi_livekit_uniffi_fn_method_localdatatrackmanagerdelegate_on_signal_request(long handle, RustBuffer.ByValue request, UniffiRustCallStatus status);

    void uniffi_livekit_uniffi_fn_method_localdatatrackmanagerdelegate_on_packets_available(long handle, RustBuffer.ByValue packets, UniffiRustCallStatus status);

    long uniffi_livekit_uniffi_fn_clone_outgoingdatastreammanagerdelegate(long handle, UniffiRustCallStatus status);

    void uniffi_livekit_uniffi_fn_free_outgoingdatastreammanagerdelegate(long handle, UniffiRustCallStatus status);

    /**
     * Takes no status and returns a long, so no CallStatusChecker.check can follow it directly.
     */
    long uniffi_livekit_uniffi_fn_method_outgoingdatastreammanagerdelegate_on_packets_available(long handle, RustBuffer.ByValue packets);
}
