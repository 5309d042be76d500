/*
 * Wraps ByteArrayConverter with a one-byte presence tag, so a null body and an empty one stay
 * distinct on the wire.
 */
package uniffi.livekit_net;

import java.nio.ByteBuffer;

/** Optional bytes: 0 for none, else 1, an i32 length and the bytes. */
public final class BodyConverter implements FfiConverterRustBuffer {
    public static final BodyConverter INSTANCE = new BodyConverter();

    private BodyConverter() {}

    @Override
    public long allocationSize(Object value) {
        // A 3-byte body takes 1 + 4 + 3 = 8 bytes; null takes just the tag.
        return value == null ? 1L : 1L + ByteArrayConverter.INSTANCE.allocationSize(value);
    }

    @Override
    public void write(Object value, ByteBuffer buf) {
        if (value == null) {
            buf.put((byte) 0);
        } else {
            buf.put((byte) 1);
            ByteArrayConverter.INSTANCE.write(value, buf);
        }
    }

    @Override
    public byte[] read(ByteBuffer buf) {
        // Any tag other than 0 counts as present.
        return buf.get() == 0 ? null : ByteArrayConverter.INSTANCE.read(buf);
    }
}
