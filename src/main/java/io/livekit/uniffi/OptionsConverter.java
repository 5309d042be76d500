/*
 * Every Options value, null included, lowers to a zero-length native buffer.
 */
package io.livekit.uniffi;

/** Options cross as a buffer of their fields: none yet. */
final class OptionsConverter {
    static final OptionsConverter INSTANCE = new OptionsConverter();

    RustBuffer.ByValue lower(options.Options options) {
        return RustBuffer.of(new byte[0]);
    }
}
