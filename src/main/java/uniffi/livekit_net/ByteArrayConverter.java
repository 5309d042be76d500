/*
 * Reads and writes a byte array with a four-byte big-endian length before it, whether alone or
 * nested in other converters.
 */
package uniffi.livekit_net;

import java.nio.ByteBuffer;

/** Bytes cross as an i32 length and the bytes. */
public final class ByteArrayConverter implements FfiConverterRustBuffer {
    public static final ByteArrayConverter INSTANCE = new ByteArrayConverter();

    private ByteArrayConverter() {}

    @Override
    public long allocationSize(Object value) {
        // Two bytes take 4 + 2 = 6.
        return 4L + ((byte[]) value).length;
    }

    @Override
    public void write(Object value, ByteBuffer buf) {
        buf.putInt(((byte[]) value).length).put((byte[]) value);
    }

    @Override
    public byte[] read(ByteBuffer buf) {
        byte[] bytes = new byte[buf.getInt()];
        buf.get(bytes);
        return bytes;
    }

    /**
     * Reads a whole native buffer as one array and frees it; leftover bytes throw.
     */
    public byte[] liftFromRustBuffer(RustBuffer.ByValue value) {
        return (byte[]) FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, value);
    }
}
