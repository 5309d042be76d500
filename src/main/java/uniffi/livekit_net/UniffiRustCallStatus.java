/*
 * A fresh status has code 0 and an empty error_buf until native code fills it.
 */
package uniffi.livekit_net;

import com.sun.jna.Structure;

/** The status a native call fills: 0 success, 1 an error of the call's type, 2 unexpected. */
@Structure.FieldOrder({"code", "error_buf"})
public class UniffiRustCallStatus extends Structure {
    public byte code;
    public RustBuffer.ByValue error_buf = new RustBuffer.ByValue();

    public static class ByValue extends UniffiRustCallStatus implements Structure.ByValue {}

    // Builds the by-value form that the foreign future results carry back to native code.
    public static ByValue create(byte code, RustBuffer.ByValue errorBuf) {
        ByValue status = new ByValue();
        status.code = code;
        status.error_buf = errorBuf;
        return status;
    }
}
