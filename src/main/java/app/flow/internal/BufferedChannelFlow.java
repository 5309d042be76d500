/*
 * Wraps an upstream flow as a channel-flow operator whose own collection simply forwards to that
 * upstream flow, while the inherited base keeps the context, capacity and overflow settings used
 * when channel fusion applies. create rebuilds the operator around the same upstream with new
 * settings, and dropChannelOperators hands back the bare upstream.
 */
package app.flow.internal;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.flow.internal.ChannelFlow;
import kotlinx.coroutines.flow.internal.ChannelFlowOperator;

public final class BufferedChannelFlow extends ChannelFlowOperator {
    public BufferedChannelFlow(Flow flow, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow, int mask, DefaultConstructorMarker defaultMarker) {
        // Each set mask bit swaps in a default: mask value 2 gives the empty context, 4 the
        // optional-channel capacity, 8 suspend on overflow; with mask 6 only the given overflow
        // policy is kept.
        this(flow, (mask & 2) != 0 ? EmptyCoroutineContext.INSTANCE : context, (mask & 4) != 0 ? Channel.OPTIONAL_CHANNEL : capacity, (mask & 8) != 0 ? BufferOverflow.SUSPEND : onBufferOverflow);
    }

    @Override
    public Flow dropChannelOperators() {
        return flow;
    }

    @Override
    protected Object flowCollect(FlowCollector collector, Continuation continuation) {
        Object result = flow.collect(collector, continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override
    protected ChannelFlow create(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        return new BufferedChannelFlow(flow, context, capacity, onBufferOverflow);
    }

    public BufferedChannelFlow(Flow flow, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        super(flow, context, capacity, onBufferOverflow);
    }
}
