/*
 * Serialises the HttpResult record as three fields back to back: a 2-byte status, the headers via
 * ListConverter, then the body via ByteArrayConverter. allocationSize sums the same three sizes,
 * and read and writeRecord must keep this field order. RustBufferDecodeFunction uses liftRecordAny
 * to build a request's successful result.
 */
package uniffi.livekit_net;

import kotlin.jvm.internal.Intrinsics;

import bindings.HttpResult;

import java.nio.ByteBuffer;

public final class HttpResultConverter implements FfiConverterRustBuffer {
    public static final HttpResultConverter INSTANCE = new HttpResultConverter();

    private HttpResultConverter() {
    }

    @Override
    public long allocationSize(Object value) {
        return allocationSize((HttpResult) value);
    }

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(Object value) {
        return lowerRecordToBuffer((HttpResult) value);
    }

    @Override
    public void write(Object value, ByteBuffer buf) {
        writeRecord((HttpResult) value, buf);
    }

    public long allocationSize(HttpResult value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // The status always adds a fixed 2 bytes to whatever the list and byte-array converters
        // report for headers and body.
        return UShortConverter.INSTANCE.allocationSize(value.status()) + ListConverter.INSTANCE.allocationSize(value.headers())
            + ByteArrayConverter.INSTANCE.allocationSize(value.body());
    }

    public HttpResult liftRecord(RustBuffer.ByValue byValue) {
        return (HttpResult) FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, byValue);
    }

    public Object liftRecordAny(RustBuffer.ByValue value) {
        return liftRecord(value);
    }

    @Override
    public HttpResult lift(RustBuffer.ByValue byValue) {
        return (HttpResult) FfiConverterRustBuffer.DefaultImpls.lift(this, byValue);
    }

    public RustBuffer.ByValue lowerRecord(HttpResult httpResult) {
        return FfiConverterRustBuffer.DefaultImpls.lowerToRustBuffer(this, httpResult);
    }

    public RustBuffer.ByValue lowerRecordAny(Object value) {
        return lowerRecord((HttpResult) value);
    }

    public RustBuffer.ByValue lowerRecordToBuffer(HttpResult httpResult) {
        return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, httpResult);
    }

    @Override
    public HttpResult read(ByteBuffer buf) {
        Intrinsics.checkNotNullParameter(buf, "buf");
        // Fields are read in declaration order because each converter advances the shared buffer
        // position. Reordering these calls would misread every field after the change.
        return new HttpResult(UShortConverter.INSTANCE.liftUShort(buf), ListConverter.INSTANCE.read(buf), ByteArrayConverter.INSTANCE.read(buf), null);
    }

    public void writeRecord(HttpResult value, ByteBuffer buf) {
        Intrinsics.checkNotNullParameter(value, "value");
        Intrinsics.checkNotNullParameter(buf, "buf");
        // Must mirror read's order exactly: status, then headers, then body.
        UShortConverter.INSTANCE.writeUShort(value.status(), buf);
        ListConverter.INSTANCE.write(value.headers(), buf);
        ByteArrayConverter.INSTANCE.write(value.body(), buf);
    }
}
