/*
 * A shared lifter for status 1 in calls whose error needs no decoding.
 */
package io.livekit.uniffi;

import bindings.InternalException;

/** For calls that declare no error: a status 1 is itself unexpected. */
final class NullCallStatusHandler implements ErrorLifter<InternalException> {
    static final NullCallStatusHandler INSTANCE = new NullCallStatusHandler();

    @Override
    public InternalException lift(RustBuffer.ByValue error_buf) {
        // Taken only to free the native buffer; its contents are dropped.
        RustBuffer.take(error_buf);
        return new InternalException("Unexpected CALL_ERROR");
    }
}
