/*
 * Lifts an i32 unchanged, since Java's int is 32 bits.
 */
package io.livekit.uniffi;

final class IntConverter {
    static final IntConverter INSTANCE = new IntConverter();

    int lift(int value) {
        return value;
    }
}
