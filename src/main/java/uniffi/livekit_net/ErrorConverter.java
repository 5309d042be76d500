/*
 * Serialises HttpException variants to and from the bytes exchanged with native code. Each value
 * is a 4-byte tag (1 Cancelled, 2 Reason, 3 StatusCode, 4 Unspecified, 5 Failure) followed by that
 * variant's payload, if it has one. allocationSize, writeError and read must agree on this layout:
 * the computed size has to cover what writeError puts, and read must consume exactly those bytes.
 * The Object overloads cast and forward to the typed methods so the converter works through the
 * untyped FfiConverterRustBuffer interface.
 */
package uniffi.livekit_net;

import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;

import java.nio.ByteBuffer;

public final class ErrorConverter implements FfiConverterRustBuffer {
    public static final ErrorConverter INSTANCE = new ErrorConverter();

    private ErrorConverter() {
    }

    @Override
    public long allocationSize(Object value) {
        return allocationSize((HttpException) value);
    }

    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(Object value) {
        return lowerErrorToBuffer((HttpException) value);
    }

    @Override
    public void write(Object value, ByteBuffer buf) {
        writeError((HttpException) value, buf);
    }

    /**
     * Size is the 4-byte tag plus the payload size from the field's own converter. For example,
     * StatusCode is 4 + 2 = 6 bytes because UShortConverter reports a fixed 2. Variants without a
     * payload take only the tag.
     */
    public long allocationSize(HttpException value) {
        Intrinsics.checkNotNullParameter(value, "value");
        if (value instanceof HttpException.Cancelled) {
            return 4;
        }

        if (value instanceof HttpException.Reason) {
            return 4 + StringConverter.INSTANCE.allocationSize(((HttpException.Reason) value).value());
        }

        if (value instanceof HttpException.StatusCode) {
            return 4 + UShortConverter.INSTANCE.allocationSize(((HttpException.StatusCode) value).status());
        }

        if (value instanceof HttpException.Unspecified) {
            return 4;
        }

        if (value instanceof HttpException.Failure) {
            return 4 + StringConverter.INSTANCE.allocationSize(((HttpException.Failure) value).value());
        }

        // Reached only by an HttpException subclass outside the five handled here, which fails
        // rather than reporting a wrong size.
        throw new NoWhenBranchMatchedException();
    }

    public Object liftAny(RustBuffer.ByValue value) {
        return liftError(value);
    }

    /**
     * This is the path HttpException's ErrorLifter reaches through liftAny. It casts the result of
     * the default liftFromRustBuffer helper.
     */
    public HttpException liftError(RustBuffer.ByValue byValue) {
        return (HttpException) FfiConverterRustBuffer.DefaultImpls.liftFromRustBuffer(this, byValue);
    }

    @Override
    public HttpException lift(RustBuffer.ByValue byValue) {
        return (HttpException) FfiConverterRustBuffer.DefaultImpls.lift(this, byValue);
    }

    public RustBuffer.ByValue lowerAny(Object value) {
        return lowerError((HttpException) value);
    }

    public RustBuffer.ByValue lowerError(HttpException httpException) {
        return FfiConverterRustBuffer.DefaultImpls.lowerToRustBuffer(this, httpException);
    }

    public RustBuffer.ByValue lowerErrorToBuffer(HttpException httpException) {
        return FfiConverterRustBuffer.DefaultImpls.lowerIntoRustBuffer(this, httpException);
    }

    @Override
    public HttpException read(ByteBuffer buf) {
        Intrinsics.checkNotNullParameter(buf, "buf");
        // The tag is consumed first, so the buffer position must sit at the start of an encoded
        // error. An unknown tag throws instead of guessing a variant.
        switch (buf.getInt()) {
            case 1:
                return new HttpException.Cancelled();

            case 2:
                return new HttpException.Reason(StringConverter.INSTANCE.read(buf));

            case 3:
                // The payload is a raw 2-byte short treated as unsigned. A code above 32767 is
                // therefore stored negative but still prints correctly through
                // StatusCode.getMessage.
                return new HttpException.StatusCode(UShortConverter.INSTANCE.liftUShort(buf), null);

            case 4:
                return new HttpException.Unspecified();

            case 5:
                return new HttpException.Failure(StringConverter.INSTANCE.read(buf));

            default:
                throw new RuntimeException("invalid error enum value, something is very wrong!!");
        }
    }

    /**
     * Puts the tag then the payload, in the order read expects. A new variant needs the same tag
     * added here, in read and in allocationSize.
     */
    public void writeError(HttpException value, ByteBuffer buf) {
        Intrinsics.checkNotNullParameter(value, "value");
        Intrinsics.checkNotNullParameter(buf, "buf");
        if (value instanceof HttpException.Cancelled) {
            buf.putInt(1);
        } else if (value instanceof HttpException.Reason) {
            buf.putInt(2);
            StringConverter.INSTANCE.write(((HttpException.Reason) value).value(), buf);
        } else if (value instanceof HttpException.StatusCode) {
            buf.putInt(3);
            UShortConverter.INSTANCE.writeUShort(((HttpException.StatusCode) value).status(), buf);
        } else if (value instanceof HttpException.Unspecified) {
            buf.putInt(4);
        } else if (value instanceof HttpException.Failure) {
            buf.putInt(5);
            StringConverter.INSTANCE.write(((HttpException.Failure) value).value(), buf);
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }
}
