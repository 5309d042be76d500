/*
 * lowerIntoRustBuffer sizes its buffer by allocationSize, so that size must cover everything write
 * puts.
 */
package uniffi.livekit_net;

import java.nio.ByteBuffer;

/** Reads and writes one type in uniffi's wire format. */
public interface FfiConverter {
    long allocationSize(Object value);

    void write(Object value, ByteBuffer buf);

    Object read(ByteBuffer buf);
}
