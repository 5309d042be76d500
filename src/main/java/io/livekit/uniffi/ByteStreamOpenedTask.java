/*
 * A deferred call that stores a native stream id, an identity buffer and a delegate, and on invoke
 * converts both values and calls the delegate's onByteStreamOpened. invoke runs dispatch and
 * returns Unit.
 */
package io.livekit.uniffi;

import bindings.IncomingDataStreamManagerDelegate;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ByteStreamOpenedTask extends Lambda implements Function0 {
    final long streamId;
    final RustBuffer.ByValue identity;
    final IncomingDataStreamManagerDelegate handler;

    ByteStreamOpenedTask(IncomingDataStreamManagerDelegate incomingDataStreamManagerDelegate, long streamId, RustBuffer.ByValue identity) {
        super(0);
        this.handler = incomingDataStreamManagerDelegate;
        this.streamId = streamId;
        this.identity = identity;
    }

    public final void dispatch() {
        // Both conversions happen here rather than in the constructor, so a failing lift is raised
        // while the task runs, inside the callback's try block, just like an exception from the
        // delegate.
        this.handler.onByteStreamOpened(FfiConverterULong.INSTANCE.lift(this.streamId), FfiConverterString.INSTANCE.lift(this.identity));
    }

    @Override
    public Object invoke() {
        dispatch();
        return Unit.INSTANCE;
    }
}
