package app.flow.internal;

import channels.SuspendSink;
import core.Unit;
import coroutines.Continuation;
import flow.FlowCollector;
import intrinsics.Intrinsics;

public final class DelegatingCollector implements FlowCollector {
    private final SuspendSink upstream;

    public DelegatingCollector(SuspendSink upstream) {
        this.upstream = upstream;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        Object objSend = this.upstream.send(value, continuation);
        // The suspended marker passes through. Otherwise the send result is replaced by Unit.
        return objSend == Intrinsics.getCoroutineSuspended() ? objSend : Unit.INSTANCE;
    }
}
