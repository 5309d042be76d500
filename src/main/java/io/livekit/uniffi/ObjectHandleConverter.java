/*
 * One shared HandleMap, reached through INSTANCE, under whose odd handles such delegates are
 * stored.
 */
package io.livekit.uniffi;

import bindings.HandleMap;

/** The LocalDataTrackManagerDelegates that native code holds, by handle. */
public final class ObjectHandleConverter {
    public static final ObjectHandleConverter INSTANCE = new ObjectHandleConverter();
    private final HandleMap handleMap = new HandleMap();

    public HandleMap getHandleMap() {
        return handleMap;
    }
}
