/*
 * Lowers delegates to handles, keeping Java ones alive in a shared map.
 */
package io.livekit.uniffi;

import bindings.HandleMap;

/** A native delegate crosses as a clone of its handle; one written in Java goes into the map. */
final class RemoteDataTrackManagerDelegateConverter {
    static final RemoteDataTrackManagerDelegateConverter INSTANCE = new RemoteDataTrackManagerDelegateConverter();
    private final HandleMap handleMap = new HandleMap();

    long lower(UniffiRuntime.RemoteDataTrackManagerDelegate delegate) {
        if (delegate instanceof RemoteDataTrackManagerDelegateHandle) {
            return ((RemoteDataTrackManagerDelegateHandle) delegate).cloneHandle();
        }
        // Each call inserts again, so one Java delegate lowered twice holds two odd handles.
        return handleMap.insert(delegate);
    }
}
