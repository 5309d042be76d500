/*
 * A JNA struct for native byte buffers, with helpers that copy Java bytes in and out and check the
 * status of each native call they make.
 */
package io.livekit.uniffi;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.nio.ByteBuffer;

/** Bytes owned by native code: uniffi's wire format, big-endian, strings as UTF-8. */
@Structure.FieldOrder({"capacity", "len", "data"})
public class RustBuffer extends Structure {
    // Field order and types must match the native struct, since JNA lays the fields out in that
    // order.
    public long capacity;
    public long len;
    public Pointer data;

    public static class ByValue extends RustBuffer implements Structure.ByValue {}

    /** A native buffer holding these bytes; the call it is passed to takes it over. */
    public static ByValue of(byte[] bytes) {
        UniffiRustCallStatus status = new UniffiRustCallStatus();
        ByValue buffer = UniffiLib.Companion.ffi_livekit_uniffi_rustbuffer_alloc(bytes.length, status);
        CallStatusChecker.check(NullCallStatusHandler.INSTANCE, status);
        // An empty array skips the copy, so data is never written for zero bytes.
        if (bytes.length > 0) buffer.data.write(0, bytes, 0, bytes.length);
        buffer.len = bytes.length;
        return buffer;
    }

    /** Reads a buffer that native code handed over, and frees it. */
    public static ByteBuffer take(ByValue buffer) {
        // Copied before freeing, since the memory is gone once freed; a null or empty buffer gives
        // zero bytes.
        byte[] bytes = buffer.data == null || buffer.len == 0 ? new byte[0] : buffer.data.getByteArray(0, (int) buffer.len);
        UniffiRustCallStatus status = new UniffiRustCallStatus();
        UniffiLib.Companion.ffi_livekit_uniffi_rustbuffer_free(buffer, status);
        CallStatusChecker.check(NullCallStatusHandler.INSTANCE, status);
        return ByteBuffer.wrap(bytes);
    }
}
