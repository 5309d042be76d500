/*
 * Holds one integer as a state flow built on a shared flow with a replay of one, an unlimited
 * buffer and drop-oldest overflow, seeded with the initial value. Reads and increments hold the
 * instance lock, so each increment emits the last replayed value plus delta without another update
 * slipping in between.
 */
package app.flow.internal;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.SharedFlowImpl;
import kotlinx.coroutines.flow.StateFlow;

final class CounterStateFlow extends SharedFlowImpl<Integer> implements StateFlow<Integer> {
    public CounterStateFlow(int initial) {
        super(1, Integer.MAX_VALUE, BufferOverflow.DROP_OLDEST);
        tryEmit(initial);
    }

    @Override // StateFlow
    public Integer getValue() {
        synchronized (this) {
            return getLastReplayedLocked();
        }
    }

    /** Flow's collect is SharedFlowImpl's, whose Kotlin signature javac does not match to it. */
    @Override // Flow
    public Object collect(FlowCollector collector, Continuation continuation) {
        return super.collect(collector, continuation);
    }

    public final boolean increment(int delta) {
        synchronized (this) {
            return tryEmit(getLastReplayedLocked() + delta);
        }
    }
}
