/*
 * Decodes the error buffer of a failed call into the one known DataTrackException variant.
 */
package io.livekit.uniffi;

import java.nio.ByteBuffer;

/** A DataTrackException crosses as its i32 variant (1 Reason) and the variant's fields. */
final class DataTrackExceptionConverter {
    static final DataTrackExceptionConverter INSTANCE = new DataTrackExceptionConverter();

    DataTrackException fromBuffer(RustBuffer.ByValue buffer) {
        ByteBuffer bytes = RustBuffer.take(buffer);
        int variant = bytes.getInt();
        if (variant == 1) return new DataTrackException.Reason(FfiConverterString.read(bytes));
        // Any other variant ends in a plain RuntimeException, not a DataTrackException.
        throw new RuntimeException("invalid error enum value, something is very wrong!!");
    }
}
