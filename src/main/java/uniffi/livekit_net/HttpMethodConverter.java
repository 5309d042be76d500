/*
 * Lowers an HttpMethod into a four-byte native buffer that holds its enum ordinal plus one,
 * big-endian.
 */
package uniffi.livekit_net;

import bindings.HttpMethod;

import java.nio.ByteBuffer;

/** An HttpMethod crosses as its i32 variant, counted from 1. */
public final class HttpMethodConverter {
    public static final HttpMethodConverter INSTANCE = new HttpMethodConverter();

    private HttpMethodConverter() {}

    public RustBuffer.ByValue lowerAny(Object value) {
        // The first constant, ordinal 0, is written as 1: bytes 00 00 00 01.
        byte[] bytes = ByteBuffer.allocate(4).putInt(((HttpMethod) value).ordinal() + 1).array();
        RustBuffer.ByValue buffer = RustBuffer.Companion.alloc(4);
        buffer.data.write(0, bytes, 0, 4);
        buffer.len = 4;
        return buffer;
    }
}
