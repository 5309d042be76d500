/*
 * Lifts an i64 unchanged, since a Java long holds it exactly.
 */
package io.livekit.uniffi;

final class FfiConverterLong {
    static final FfiConverterLong INSTANCE = new FfiConverterLong();

    long lift(long value) {
        return value;
    }
}
