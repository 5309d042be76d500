// Stand-in for the LiveKit Android SDK, whose WebRTC natives cannot load here: only the members
// VoiceRoomService calls, with the SDK's packages and JVM signatures (a suspend function takes its
// Continuation). It joins no real room.
package io.livekit.android.room;

import io.livekit.android.ConnectOptions;
import io.livekit.android.room.participant.LocalParticipant;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public class Room {
    private final LocalParticipant localParticipant = new LocalParticipant();
    private String url;

    /** Joins at once; a url that is not a websocket url fails as the SDK's connect would. */
    public Object connect(String url, String token, ConnectOptions options, Continuation<? super Unit> continuation) throws Exception {
        if (!url.startsWith("wss://") && !url.startsWith("ws://")) throw new IllegalArgumentException("unsupported url: " + url);
        this.url = url;
        return Unit.INSTANCE;
    }

    public LocalParticipant getLocalParticipant() { return localParticipant; }

    /**
     * Clears only the url; release adds nothing, while the SDK's release also frees the room.
     */
    public void disconnect() { url = null; }

    public void release() { disconnect(); }
}
