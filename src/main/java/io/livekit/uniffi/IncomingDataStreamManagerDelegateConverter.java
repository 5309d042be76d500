/*
 * Holds one HandleMap, shared through INSTANCE, so every lookup of a delegate handle sees the same
 * entries.
 */
package io.livekit.uniffi;

import bindings.HandleMap;

/** The IncomingDataStreamManagerDelegates that native code holds, by handle. */
public final class IncomingDataStreamManagerDelegateConverter {
    public static final IncomingDataStreamManagerDelegateConverter INSTANCE = new IncomingDataStreamManagerDelegateConverter();
    private final HandleMap handleMap = new HandleMap();

    public HandleMap getHandleMap() {
        return handleMap;
    }
}
