/*
 * Converts strings to and from native buffers, always as UTF-8.
 */
package io.livekit.uniffi;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** A string crosses alone as a buffer of its UTF-8 bytes, inside others with an i32 length first. */
final class FfiConverterString {
    static final FfiConverterString INSTANCE = new FfiConverterString();

    String lift(RustBuffer.ByValue buffer) {
        ByteBuffer bytes = RustBuffer.take(buffer);
        // The array is exactly the copied bytes, since take wraps a fresh array.
        return new String(bytes.array(), StandardCharsets.UTF_8);
    }

    RustBuffer.ByValue lower(String value) {
        return RustBuffer.of(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * E.g. 00000002 68 69 reads as "hi" and advances six bytes.
     */
    static String read(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.getInt()];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
