/*
 * Lifts the error buffer of a failed native call into a generic InternalException. The buffer is
 * freed without being read, so nothing it holds reaches the message.
 */
package uniffi.livekit_net;

import kotlin.jvm.internal.Intrinsics;

import bindings.InternalException;

public final class CallErrorLifter implements ErrorLiftable {
    public static final CallErrorLifter INSTANCE = new CallErrorLifter();

    private CallErrorLifter() {
    }

    @Override
    public InternalException lift(RustBuffer.ByValue error_buf) {
        Intrinsics.checkNotNullParameter(error_buf, "error_buf");
        RustBuffer.Companion.free(error_buf);
        return new InternalException("Unexpected CALL_ERROR");
    }
}
