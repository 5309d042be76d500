// Stand-in for the LiveKit Android SDK, whose WebRTC natives cannot load here: only the members
// VoiceRoomService calls, with the SDK's packages and JVM signatures (a suspend function takes its
// Continuation). It joins no real room.
package io.livekit.android;

public final class LiveKitOverrides {}
