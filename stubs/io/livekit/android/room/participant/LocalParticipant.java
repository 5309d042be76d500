// Stand-in for the LiveKit Android SDK, whose WebRTC natives cannot load here: only the members
// VoiceRoomService calls, with the SDK's packages and JVM signatures (a suspend function takes its
// Continuation). It joins no real room.
package io.livekit.android.room.participant;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public class LocalParticipant {
    /**
     * Ignores enabled; no microphone track is published.
     */
    public Object setMicrophoneEnabled(boolean enabled, Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }
}
