/*
 * Moves whole values between Java and native RustBuffers. Lowering sizes a heap buffer with
 * allocationSize, writes into it, then copies the written bytes into a fresh native buffer.
 * Lifting copies the native bytes out, reads one value and frees the native buffer. The default
 * methods only forward to the static DefaultImpls, which take the converter as an argument.
 */
package uniffi.livekit_net;

import java.nio.ByteBuffer;

/** A type that crosses alone as a RustBuffer of its written form. */
public interface FfiConverterRustBuffer extends FfiConverter {
    default RustBuffer.ByValue lowerIntoRustBuffer(Object value) {
        return DefaultImpls.lowerIntoRustBuffer(this, value);
    }

    default Object lift(RustBuffer.ByValue value) {
        return DefaultImpls.lift(this, value);
    }

    final class DefaultImpls {
        private DefaultImpls() {}

        /** Reads the whole buffer, which must hold exactly one value, and frees it. */
        public static Object liftFromRustBuffer(FfiConverterRustBuffer converter, RustBuffer.ByValue buffer) {
            // A null pointer or a zero length reads as an empty buffer instead of copying.
            ByteBuffer bytes = ByteBuffer.wrap(buffer.data == null || buffer.len == 0 ? new byte[0] : buffer.data.getByteArray(0, (int) buffer.len));
            try {
                Object value = converter.read(bytes);
                if (bytes.hasRemaining()) throw new RuntimeException("junk remaining in buffer after lifting, something is very wrong!!");
                return value;
            } finally {
                // The native buffer is freed even when read throws or bytes are left over, so the
                // caller must not use it again.
                RustBuffer.Companion.free(buffer);
            }
        }

        public static Object lift(FfiConverterRustBuffer converter, RustBuffer.ByValue buffer) {
            return liftFromRustBuffer(converter, buffer);
        }

        public static RustBuffer.ByValue lowerToRustBuffer(FfiConverterRustBuffer converter, Object value) {
            return converter.lowerIntoRustBuffer(value);
        }

        /** A native buffer holding the written value. */
        public static RustBuffer.ByValue lowerIntoRustBuffer(FfiConverter converter, Object value) {
            ByteBuffer bytes = ByteBuffer.allocate((int) converter.allocationSize(value));
            converter.write(value, bytes);
            // The native size is what write actually put, which may be less than allocationSize; a
            // larger write throws BufferOverflowException before any native memory is taken.
            RustBuffer.ByValue buffer = RustBuffer.Companion.alloc(bytes.position());
            if (bytes.position() > 0) buffer.data.write(0, bytes.array(), 0, bytes.position());
            buffer.len = bytes.position();
            return buffer;
        }
    }
}
