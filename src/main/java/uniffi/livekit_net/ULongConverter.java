/*
 * Encodes an unsigned 64-bit value as 8 raw bytes held in a signed Java long. wrapULong returns
 * its input unchanged, so values above Long.MAX_VALUE appear negative in Java while the bit
 * pattern round-trips exactly.
 */
package uniffi.livekit_net;

import kotlin.jvm.internal.Intrinsics;

import java.nio.ByteBuffer;

public final class ULongConverter implements FfiConverter {
    public static final ULongConverter INSTANCE = new ULongConverter();

    private ULongConverter() {
    }

    @Override
    public long allocationSize(Object value) {
        // The untyped entry point unboxes a Long, so any other boxed type fails the cast.
        return allocationSize(((Long) value).longValue());
    }

    @Override
    public void write(Object value, ByteBuffer buf) {
        writeULong(((Long) value).longValue(), buf);
    }

    public long allocationSize(long value) {
        return 8L;
    }

    public long wrapULong(long value) {
        return value;
    }

    public Long boxULong(long value) {
        return Long.valueOf(value);
    }

    public long liftULong(ByteBuffer buf) {
        Intrinsics.checkNotNullParameter(buf, "buf");
        return wrapULong(buf.getLong());
    }

    public void writeULong(long value, ByteBuffer buf) {
        Intrinsics.checkNotNullParameter(buf, "buf");
        buf.putLong(value);
    }

    @Override
    public Object read(ByteBuffer buf) {
        return Long.valueOf(liftULong(buf));
    }
}
