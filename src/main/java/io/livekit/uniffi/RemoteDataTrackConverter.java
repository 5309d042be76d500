/*
 * The track object keeps its own handle; each lowering yields a fresh one.
 */
package io.livekit.uniffi;

/** A track crosses as a clone of its handle, which the call takes over. */
final class RemoteDataTrackConverter {
    static final RemoteDataTrackConverter INSTANCE = new RemoteDataTrackConverter();

    long lower(RemoteDataTrack track) {
        return track.cloneHandle();
    }
}
