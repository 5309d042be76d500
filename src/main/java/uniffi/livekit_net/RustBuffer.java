/*
 * Mirrors the native buffer struct, with capacity, len and data in that FieldOrder. It also wraps
 * the two native calls that allocate and free a buffer, each checked through its own fresh call
 * status.
 */
package uniffi.livekit_net;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/** Bytes owned by native code: uniffi's wire format, big-endian, strings as UTF-8. */
@Structure.FieldOrder({"capacity", "len", "data"})
public class RustBuffer extends Structure {
    public static final Companion Companion = new Companion();
    public long capacity;
    public long len;
    public Pointer data;

    // ByValue is the form that native functions take and return, copied as a whole struct.
    public static class ByValue extends RustBuffer implements Structure.ByValue {}

    public static final class Companion {
        private Companion() {}

        /** A native buffer with room for size bytes, empty. */
        public ByValue alloc(long size) {
            UniffiRustCallStatus status = new UniffiRustCallStatus();
            ByValue buffer = UniffiLib.INSTANCE.ffi_livekit_net_rustbuffer_alloc(size, status);
            RustCallHelpers.checkCallStatus(CallErrorLifter.INSTANCE, status);
            return buffer;
        }

        /**
         * The buffer must not be read or freed again afterwards.
         */
        public void free(ByValue buffer) {
            UniffiRustCallStatus status = new UniffiRustCallStatus();
            UniffiLib.INSTANCE.ffi_livekit_net_rustbuffer_free(buffer, status);
            RustCallHelpers.checkCallStatus(CallErrorLifter.INSTANCE, status);
        }
    }
}
