// Stand-in for the LiveKit Android SDK, whose WebRTC natives cannot load here: only the members
// VoiceRoomService calls, with the SDK's packages and JVM signatures (a suspend function takes its
// Continuation). It joins no real room.
package io.livekit.android;

import android.content.Context;

import io.livekit.android.room.Room;

public final class LiveKit {
    public static final LiveKit INSTANCE = new LiveKit();

    private LiveKit() {}

    /**
     * Ignores all three arguments, which the SDK applies.
     */
    public Room create(Context appContext, RoomOptions options, LiveKitOverrides overrides) {
        return new Room();
    }
}
