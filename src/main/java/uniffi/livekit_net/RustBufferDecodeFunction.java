/*
 * Decodes the RustBuffer from a completed request future into an HttpResult. HttpClient.request
 * passes this singleton to rustCallAsync as its success decoder. The Object overload casts its
 * argument so the class can be invoked as a plain Function1.
 */
package uniffi.livekit_net;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import bindings.HttpResult;

final class RustBufferDecodeFunction extends Lambda implements Function1 {
    public static final RustBufferDecodeFunction INSTANCE = new RustBufferDecodeFunction();

    RustBufferDecodeFunction() {
        super(1);
    }

    @Override
    public Object invoke(Object value) {
        return invoke((RustBuffer.ByValue) value);
    }

    public final HttpResult invoke(RustBuffer.ByValue byValue) {
        Intrinsics.checkNotNullParameter(byValue, "it");
        return (HttpResult) HttpResultConverter.INSTANCE.liftRecordAny(byValue);
    }
}
