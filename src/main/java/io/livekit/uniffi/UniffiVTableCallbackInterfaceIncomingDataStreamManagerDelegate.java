/*
 * A JNA struct of five function pointers in the order FieldOrder gives, which must match the
 * native table field for field: a free slot and a clone slot for handles, then one slot per
 * delegate event. UniffiByValue fills every slot at construction, so the whole table can be passed
 * by value instead of by address.
 */
package io.livekit.uniffi;

import com.sun.jna.Structure;

/** The table through which native code calls an IncomingDataStreamManagerDelegate. */
@Structure.FieldOrder({"uniffiFree", "uniffiClone", "onByteStreamOpened", "onTextStreamOpened", "onStreamClosed"})
public class UniffiVTableCallbackInterfaceIncomingDataStreamManagerDelegate extends Structure {
    // Free and clone come first in every callback table here; clone takes a handle and answers a
    // handle.
    public UniffiCallbackInterfaceFree uniffiFree;
    public UniffiCallbackInterfaceClone uniffiClone;
    public UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod0 onByteStreamOpened;
    public UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod1 onTextStreamOpened;
    public UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod2 onStreamClosed;

    public static class UniffiByValue extends UniffiVTableCallbackInterfaceIncomingDataStreamManagerDelegate implements Structure.ByValue {
        public UniffiByValue(UniffiCallbackInterfaceFree uniffiFree, UniffiCallbackInterfaceClone uniffiClone,
                UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod0 onByteStreamOpened,
                UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod1 onTextStreamOpened,
                UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod2 onStreamClosed) {
            this.uniffiFree = uniffiFree;
            this.uniffiClone = uniffiClone;
            this.onByteStreamOpened = onByteStreamOpened;
            this.onTextStreamOpened = onTextStreamOpened;
            this.onStreamClosed = onStreamClosed;
        }
    }
}
