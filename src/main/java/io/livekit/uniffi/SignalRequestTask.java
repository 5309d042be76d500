/*
 * A deferred call that holds a native request buffer and a delegate; on invoke it lifts the buffer
 * to a byte array, passes it to onSignalRequest and returns Unit.
 */
package io.livekit.uniffi;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SignalRequestTask extends Lambda implements Function0 {
    final RustBuffer.ByValue request;
    final LocalDataTrackManagerDelegate handler;

    SignalRequestTask(LocalDataTrackManagerDelegate localDataTrackManagerDelegate, RustBuffer.ByValue request) {
        super(0);
        this.handler = localDataTrackManagerDelegate;
        this.request = request;
    }

    public final void dispatch() {
        // The buffer is lifted only when the task runs, so a conversion error is raised inside the
        // caller's try block.
        this.handler.onSignalRequest(FfiConverterByteArray.INSTANCE.lift(this.request));
    }

    @Override
    public Object invoke() {
        dispatch();
        return Unit.INSTANCE;
    }
}
