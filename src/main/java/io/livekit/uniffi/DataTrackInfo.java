package io.livekit.uniffi;

/** What a published data track is: its sid and name. */
public record DataTrackInfo(String sid, String name) {}
