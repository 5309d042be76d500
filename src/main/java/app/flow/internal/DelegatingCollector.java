/*
 * Forwards every emitted value into a send channel, so collecting a flow with it pushes each item
 * on and suspends whenever the channel's send suspends.
 */
package app.flow.internal;

import kotlinx.coroutines.channels.SendChannel;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class DelegatingCollector implements FlowCollector {
    private final SendChannel upstream;

    public DelegatingCollector(SendChannel upstream) {
        this.upstream = upstream;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        Object result = this.upstream.send(value, continuation);
        // A send that completed at once is reported as Unit.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
