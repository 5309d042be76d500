/*
 * A deferred call whose stream id and identity both arrive as native buffers. On invoke it lifts
 * each one to a String and passes the pair to the delegate's onStreamClosed, then returns Unit.
 */
package io.livekit.uniffi;

import bindings.IncomingDataStreamManagerDelegate;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class StreamClosedTask extends Lambda implements Function0 {
    final RustBuffer.ByValue streamId;
    final RustBuffer.ByValue identity;
    final IncomingDataStreamManagerDelegate handler;

    StreamClosedTask(IncomingDataStreamManagerDelegate incomingDataStreamManagerDelegate, RustBuffer.ByValue streamId, RustBuffer.ByValue identity) {
        super(0);
        this.handler = incomingDataStreamManagerDelegate;
        this.streamId = streamId;
        this.identity = identity;
    }

    public final void dispatch() {
        // The stream id is lifted first. If that lift throws, the identity is never converted and
        // the delegate is not called.
        String streamId = FfiConverterString.INSTANCE.lift(this.streamId);
        String identity = FfiConverterString.INSTANCE.lift(this.identity);
        // The delegate receives the two Strings in the same order as they were lifted: stream id
        // first, identity second.
        this.handler.onStreamClosed(streamId, identity);
    }

    @Override
    public Object invoke() {
        dispatch();
        return Unit.INSTANCE;
    }
}
