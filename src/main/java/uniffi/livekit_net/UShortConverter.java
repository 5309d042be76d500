/*
 * Encodes an unsigned 16-bit value, such as an HTTP status, as 2 raw bytes in a signed Java short.
 * The bit pattern is kept as is: 65535 is held as -1. Callers needing the number widen it with
 * Short.toUnsignedInt, as HttpException.StatusCode does.
 */
package uniffi.livekit_net;

import kotlin.jvm.internal.Intrinsics;


import java.nio.ByteBuffer;

public final class UShortConverter implements FfiConverter {
    public static final UShortConverter INSTANCE = new UShortConverter();

    private UShortConverter() {
    }

    @Override
    public long allocationSize(Object value) {
        return allocationSize(((Short) value).shortValue());
    }

    @Override
    public void write(Object value, ByteBuffer buf) {
        writeUShort(((Short) value).shortValue(), buf);
    }

    public long allocationSize(short value) {
        return 2L;
    }

    public short wrapUShort(short value) {
        return value;
    }

    public short liftUShort(ByteBuffer buf) {
        Intrinsics.checkNotNullParameter(buf, "buf");
        return wrapUShort(buf.getShort());
    }

    public void writeUShort(short value, ByteBuffer buf) {
        Intrinsics.checkNotNullParameter(buf, "buf");
        buf.putShort(value);
    }

    @Override
    public Object read(ByteBuffer buf) {
        return Short.valueOf(liftUShort(buf));
    }
}
