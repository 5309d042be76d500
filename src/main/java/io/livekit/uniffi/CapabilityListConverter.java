/*
 * Decodes capability lists from a copy taken after the native buffer is freed.
 */
package io.livekit.uniffi;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** A list of capabilities: an i32 count, then each capability's i32 value. */
final class CapabilityListConverter {
    static final CapabilityListConverter INSTANCE = new CapabilityListConverter();

    List<Integer> lift(RustBuffer.ByValue buffer) {
        ByteBuffer bytes = RustBuffer.take(buffer);
        int count = bytes.getInt();
        List<Integer> values = new ArrayList<>(count);
        // Bytes 00000002 00000005 00000007 give [5, 7]; a count of 0 gives an empty list.
        for (int i = 0; i < count; i++) values.add(bytes.getInt());
        return values;
    }
}
