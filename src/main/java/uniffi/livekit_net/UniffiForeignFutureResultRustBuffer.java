/*
 * Passed by value to the completion callback with the future's return buffer and its call status.
 * Both are preset to empty values, so a default-built struct has no null nested fields.
 */
package uniffi.livekit_net;

import com.sun.jna.Structure;

/** How a foreign future with a buffer value ended. */
@Structure.FieldOrder({"returnValue", "callStatus"})
public class UniffiForeignFutureResultRustBuffer extends Structure {
    public RustBuffer.ByValue returnValue = new RustBuffer.ByValue();
    public UniffiRustCallStatus.ByValue callStatus = new UniffiRustCallStatus.ByValue();

    public static class UniffiByValue extends UniffiForeignFutureResultRustBuffer implements Structure.ByValue {
        public UniffiByValue(RustBuffer.ByValue returnValue, UniffiRustCallStatus.ByValue callStatus) {
            this.returnValue = returnValue;
            this.callStatus = callStatus;
        }
    }
}
