/*
 * Lifts a DataTrackInfo from a native buffer, freeing the buffer first.
 */
package io.livekit.uniffi;

import java.nio.ByteBuffer;

/** DataTrackInfo crosses as its sid and name, each an i32 length and UTF-8 bytes. */
final class DataTrackInfoConverter {
    static final DataTrackInfoConverter INSTANCE = new DataTrackInfoConverter();

    Object fromBuffer(RustBuffer.ByValue buffer) {
        ByteBuffer bytes = RustBuffer.take(buffer);
        // Arguments evaluate left to right, so sid is read before name.
        return new DataTrackInfo(FfiConverterString.read(bytes), FfiConverterString.read(bytes));
    }
}
