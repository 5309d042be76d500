/*
 * Lifts unchanged: 2^64 - 1, for example, reads as -1.
 */
package io.livekit.uniffi;

/** An unsigned 64-bit value keeps its bit pattern in a long. */
final class FfiConverterULong {
    static final FfiConverterULong INSTANCE = new FfiConverterULong();

    long lift(long value) {
        return value;
    }
}
