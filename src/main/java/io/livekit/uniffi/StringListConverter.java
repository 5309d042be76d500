/*
 * Lifts string lists, freeing the native buffer before decoding each string in order.
 */
package io.livekit.uniffi;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** A list of strings: an i32 count, then each string's i32 length and UTF-8 bytes. */
final class StringListConverter {
    static final StringListConverter INSTANCE = new StringListConverter();

    List<String> lift(RustBuffer.ByValue buffer) {
        ByteBuffer bytes = RustBuffer.take(buffer);
        int count = bytes.getInt();
        List<String> values = new ArrayList<>(count);
        // E.g. 00000002, 00000001 61, 00000002 62 63 gives ["a", "bc"].
        for (int i = 0; i < count; i++) values.add(FfiConverterString.read(bytes));
        return values;
    }
}
