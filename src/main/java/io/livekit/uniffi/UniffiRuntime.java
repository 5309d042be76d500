/*
 * Groups the exception, marker and interfaces that wrapper classes share; the class itself cannot
 * be instantiated.
 */
package io.livekit.uniffi;

import java.util.List;

/** The handle types and interfaces that the wrappers of native objects share. */
public final class UniffiRuntime {
    private UniffiRuntime() {}

    /** A call on a wrapper that holds no native object. */
    public static class NoHandleException extends RuntimeException {
        /**
         * Unchecked, so wrapper methods can throw it without declaring it.
         */
        public NoHandleException(String message) {
            super(message);
        }
    }

    /** Marks the constructors that wrap a handle native code already made. */
    public static final class ObjectHandleProvider {
        public static final ObjectHandleProvider INSTANCE = new ObjectHandleProvider();

        private ObjectHandleProvider() {}
    }

    /**
     * Each method matches a remotedatatrackmanager function in UniffiLib, with the handle implied
     * and buffers as byte[] or String.
     */
    public interface RemoteDataTrackManagerInterface {
        void handleSubscriberHandles(byte[] res);

        void handleSfuJoinResponse(byte[] res);

        void handleSfuParticipantUpdate(byte[] res, String localParticipantIdentity);

        void resendSubscriptionUpdates();

        void handlePacketReceived(byte[] packet);
    }

    /**
     * Matches the remotedatatrackmanagerdelegate functions; a Java implementation is lowered into
     * RemoteDataTrackManagerDelegateConverter's map.
     */
    public interface RemoteDataTrackManagerDelegate {
        void onSignalRequest(byte[] request);

        void onTrackUnpublished(String sid);

        void onTrackPublished(RemoteDataTrack track);
    }

    /**
     * Returns raw Lists, so element types go unchecked at compile time.
     */
    public interface RemoteParticipantRegistryDelegate {
        List remoteIdentities();

        List remoteCapabilities(String identity);

        int remoteClientProtocol(String identity);
    }
}
