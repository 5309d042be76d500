/*
 * The same layout as the other callback tables, with two delegate slots after free and clone.
 * FieldOrder fixes the native field order, so a new slot must be added there and in the
 * constructor alike.
 */
package io.livekit.uniffi;

import com.sun.jna.Structure;

/** The table through which native code calls a LocalDataTrackManagerDelegate. */
@Structure.FieldOrder({"uniffiFree", "uniffiClone", "onSignalRequest", "onPacketsAvailable"})
public class UniffiVTableCallbackInterfaceLocalDataTrackManagerDelegate extends Structure {
    public UniffiCallbackInterfaceFree uniffiFree;
    public UniffiCallbackInterfaceClone uniffiClone;
    public UniffiCallbackInterfaceLocalDataTrackManagerDelegateMethod0 onSignalRequest;
    public UniffiCallbackInterfaceLocalDataTrackManagerDelegateMethod1 onPacketsAvailable;

    // Structure.ByValue makes JNA copy the whole table into a call's arguments instead of passing
    // its address.
    public static class UniffiByValue extends UniffiVTableCallbackInterfaceLocalDataTrackManagerDelegate implements Structure.ByValue {
        public UniffiByValue(UniffiCallbackInterfaceFree uniffiFree, UniffiCallbackInterfaceClone uniffiClone,
                UniffiCallbackInterfaceLocalDataTrackManagerDelegateMethod0 onSignalRequest,
                UniffiCallbackInterfaceLocalDataTrackManagerDelegateMethod1 onPacketsAvailable) {
            this.uniffiFree = uniffiFree;
            this.uniffiClone = uniffiClone;
            this.onSignalRequest = onSignalRequest;
            this.onPacketsAvailable = onPacketsAvailable;
        }
    }
}
