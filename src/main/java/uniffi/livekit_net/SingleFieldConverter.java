/*
 * Serialises the SingleField record, whose only field is a HandleRef, by delegating each step to
 * HandleMapConverter. The encoding is just the 8-byte handle: borrowed handles pass through
 * unchanged, and other references go into HandleMapConverter's shared map. The lift and lower
 * methods route through the FfiConverterRustBuffer default helpers, and the Any variants cast for
 * untyped callers.
 */
package uniffi.livekit_net;

import kotlin.jvm.internal.Intrinsics;

import bindings.SingleField;

import java.nio.ByteBuffer;

public final class SingleFieldConverter implements FfiConverterRustBuffer {
    public static final SingleFieldConverter INSTANCE = new SingleFieldConverter();

    private SingleFieldConverter() {
    }

    @Override
    public long allocationSize(Object value) {
        return allocationSize((SingleField) value);
    }

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(Object value) {
        return lowerRecordToBuffer((SingleField) value);
    }

    @Override
    public void write(Object value, ByteBuffer buf) {
        writeRecord((SingleField) value, buf);
    }

    public long allocationSize(SingleField value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // Always 8 bytes, taken from HandleMapConverter's fixed size.
        return HandleMapConverter.INSTANCE.allocationSize(value.handle());
    }

    public SingleField liftRecord(RustBuffer.ByValue byValue) {
        return (SingleField) FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, byValue);
    }

    public Object liftRecordAny(RustBuffer.ByValue value) {
        return liftRecord(value);
    }

    @Override
    public SingleField lift(RustBuffer.ByValue byValue) {
        return (SingleField) FfiConverterRustBuffer.DefaultImpls.lift(this, byValue);
    }

    public RustBuffer.ByValue lowerRecord(SingleField singleField) {
        return FfiConverterRustBuffer.DefaultImpls.lowerToRustBuffer(this, singleField);
    }

    public RustBuffer.ByValue lowerRecordAny(Object value) {
        return lowerRecord((SingleField) value);
    }

    public RustBuffer.ByValue lowerRecordToBuffer(SingleField singleField) {
        return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, singleField);
    }

    @Override
    public SingleField read(ByteBuffer buf) {
        Intrinsics.checkNotNullParameter(buf, "buf");
        // The handle is resolved immediately, so a key with the low bit set must already be
        // present in HandleMapConverter's map.
        return new SingleField(HandleMapConverter.INSTANCE.read(buf));
    }

    public void writeRecord(SingleField value, ByteBuffer buf) {
        Intrinsics.checkNotNullParameter(value, "value");
        Intrinsics.checkNotNullParameter(buf, "buf");
        // Lowering the handle may insert into HandleMapConverter's shared map as a side effect of
        // writing.
        HandleMapConverter.INSTANCE.writeHandle(value.handle(), buf);
    }
}
