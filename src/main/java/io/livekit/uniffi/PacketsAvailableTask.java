/*
 * A deferred call that holds a native packet buffer and a delegate; on invoke it lifts the buffer
 * into a packet list, passes it to onPacketsAvailable and returns Unit.
 */
package io.livekit.uniffi;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PacketsAvailableTask extends Lambda implements Function0 {
    final RustBuffer.ByValue packets;
    final LocalDataTrackManagerDelegate handler;

    PacketsAvailableTask(LocalDataTrackManagerDelegate localDataTrackManagerDelegate, RustBuffer.ByValue packets) {
        super(0);
        this.handler = localDataTrackManagerDelegate;
        this.packets = packets;
    }

    public final void dispatch() {
        // Lifting waits until dispatch, so a conversion error is raised while the task runs, not
        // when it is built.
        this.handler.onPacketsAvailable(PacketListConverter.INSTANCE.lift(this.packets));
    }

    @Override
    public Object invoke() {
        dispatch();
        return Unit.INSTANCE;
    }
}
