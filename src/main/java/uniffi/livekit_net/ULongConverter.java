package uniffi.livekit_net;

import java.nio.ByteBuffer;

/**
 * Unsigned 64-bit values travel as a raw 8-byte long with the bit pattern kept. Values above
 * Long.MAX_VALUE therefore look negative as a Java long.
 */
public final class ULongConverter implements FfiConverter {
    public static final ULongConverter INSTANCE = new ULongConverter();

    private ULongConverter() {
    }

    @Override
    public long allocationSize(Object value) {
        return allocationSize(((C2.B_2) value).h());
    }

    @Override
    public void write(Object value, ByteBuffer buf) {
        writeULong(((C2.B_2) value).h(), buf);
    }

    public long allocationSize(long value) {
        return 8L;
    }

    public long wrapULong(long value) {
        return C2.B_2.c(value);
    }

    public Long boxULong(long value) {
        return Long.valueOf(value);
    }

    public long liftULong(ByteBuffer buf) {
        O2.r_2.e(buf, "buf");
        return wrapULong(buf.getLong());
    }

    public void writeULong(long value, ByteBuffer buf) {
        O2.r_2.e(buf, "buf");
        buf.putLong(value);
    }

    @Override
    public Object read(ByteBuffer buf) {
        // read returns a boxed wrapper, unlike liftULong, which returns the raw long.
        return C2.B_2.b(liftULong(buf));
    }
}
