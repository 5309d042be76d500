/*
 * Converts packet lists both ways, using FfiConverterByteArray.read for each packet.
 */
package io.livekit.uniffi;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** A list of packets: an i32 count, then each packet's i32 length and bytes. */
final class PacketListConverter {
    static final PacketListConverter INSTANCE = new PacketListConverter();

    List<byte[]> lift(RustBuffer.ByValue buffer) {
        ByteBuffer bytes = RustBuffer.take(buffer);
        int count = bytes.getInt();
        List<byte[]> packets = new ArrayList<>(count);
        for (int i = 0; i < count; i++) packets.add(FfiConverterByteArray.read(bytes));
        return packets;
    }

    RustBuffer.ByValue lower(List<?> packets) {
        // Sizes come first, e.g. packets of 3 and 5 bytes need 4 + 7 + 9 = 20.
        int size = 4;
        // Each element must be a byte[]; anything else throws ClassCastException.
        for (Object packet : packets) size += 4 + ((byte[]) packet).length;
        ByteBuffer bytes = ByteBuffer.allocate(size).putInt(packets.size());
        // Count, then each length and its bytes, filling the buffer exactly.
        for (Object packet : packets) bytes.putInt(((byte[]) packet).length).put((byte[]) packet);
        return RustBuffer.of(bytes.array());
    }
}
