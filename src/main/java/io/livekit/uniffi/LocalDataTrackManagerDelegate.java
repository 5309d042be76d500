/*
 * Two callbacks: one request's bytes, then a raw List of packets.
 */
package io.livekit.uniffi;

import java.util.List;

public interface LocalDataTrackManagerDelegate {
    void onSignalRequest(byte[] request);

    void onPacketsAvailable(List packets);
}
