package uniffi.livekit_net;

import bindings.HttpResult;

/**
 * Turns the completed future's buffer into an HttpResult using HttpResultConverter's field order.
 */
final class RustBufferDecodeFunction extends O2.s_2 implements N2.l_2 {
    public static final RustBufferDecodeFunction INSTANCE = new RustBufferDecodeFunction();

    RustBufferDecodeFunction() {
        super(1);
    }

    @Override
    public Object k(Object value) {
        return invoke((RustBuffer.ByValue) value);
    }

    public final HttpResult invoke(RustBuffer.ByValue byValue) {
        O2.r_2.e(byValue, "it");
        return (HttpResult) HttpResultConverter.INSTANCE.liftRecordAny(byValue);
    }
}
