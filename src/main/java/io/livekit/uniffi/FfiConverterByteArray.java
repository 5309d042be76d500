/*
 * Lowers and lifts byte arrays; read is shared with packet lists.
 */
package io.livekit.uniffi;

import java.nio.ByteBuffer;

/** Bytes cross as a buffer holding an i32 length and the bytes. */
final class FfiConverterByteArray {
    static final FfiConverterByteArray INSTANCE = new FfiConverterByteArray();

    byte[] lift(RustBuffer.ByValue buffer) {
        return read(RustBuffer.take(buffer));
    }

    RustBuffer.ByValue lower(byte[] value) {
        // For {7, 8} this gives 00 00 00 02 07 08, six bytes, since ByteBuffer writes big-endian.
        return RustBuffer.of(ByteBuffer.allocate(4 + value.length).putInt(value.length).put(value).array());
    }

    static byte[] read(ByteBuffer buffer) {
        // Reads the length, then exactly that many bytes.
        byte[] bytes = new byte[buffer.getInt()];
        buffer.get(bytes);
        return bytes;
    }
}
