/*
 * Encodes strings as UTF-8. Nested in other values, a string carries a four-byte length first,
 * while lower builds a native buffer of the bare bytes for a string passed on its own.
 */
package uniffi.livekit_net;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** A string crosses alone as its UTF-8 bytes, inside others with an i32 length first. */
public final class StringConverter implements FfiConverter {
    public static final StringConverter INSTANCE = new StringConverter();

    private StringConverter() {}

    @Override
    public long allocationSize(Object value) {
        // Sizes by UTF-8 bytes, not chars: "héllo" is 6 bytes, so the result is 10.
        return 4L + ((String) value).getBytes(StandardCharsets.UTF_8).length;
    }

    @Override
    public void write(Object value, ByteBuffer buf) {
        byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
        buf.putInt(bytes.length).put(bytes);
    }

    @Override
    public String read(ByteBuffer buf) {
        byte[] bytes = new byte[buf.getInt()];
        buf.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public RustBuffer.ByValue lower(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        RustBuffer.ByValue buffer = RustBuffer.Companion.alloc(bytes.length);
        // The empty string allocates a zero-size buffer and copies nothing.
        if (bytes.length > 0) buffer.data.write(0, bytes, 0, bytes.length);
        buffer.len = bytes.length;
        return buffer;
    }
}
