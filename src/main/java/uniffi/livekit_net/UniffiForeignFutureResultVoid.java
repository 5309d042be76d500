/*
 * Passed by value to the void completion callback. Only the status says whether the future failed,
 * and the default status code 0 means success.
 */
package uniffi.livekit_net;

import com.sun.jna.Structure;

/** How a foreign future without a value ended. */
@Structure.FieldOrder({"callStatus"})
public class UniffiForeignFutureResultVoid extends Structure {
    public UniffiRustCallStatus.ByValue callStatus = new UniffiRustCallStatus.ByValue();

    public static class UniffiByValue extends UniffiForeignFutureResultVoid implements Structure.ByValue {
        public UniffiByValue(UniffiRustCallStatus.ByValue callStatus) {
            this.callStatus = callStatus;
        }
    }
}
