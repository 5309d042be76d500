package app.flow.internal;

import channels.BufferOverflow;
import flow.SharedFlowImpl;
import flow.StateFlow;

final class CounterStateFlow extends SharedFlowImpl<Integer> implements StateFlow<Integer> {
    public CounterStateFlow(int initial) {
        super(1, Integer.MAX_VALUE, BufferOverflow.DROP_OLDEST);
        tryEmit(Integer.valueOf(initial));
    }

    @Override // StateFlow
    public Integer getValue() {
        int intValue;
        synchronized (this) {
            intValue = latestValue().intValue();
        }
        return Integer.valueOf(intValue);
    }

    public final boolean increment(int delta) {
        boolean tryEmit;
        synchronized (this) {
            // The lock makes read, add and emit one step, so concurrent increments are not lost;
            // the int sum wraps on overflow.
            tryEmit = tryEmit(latestValue().intValue() + delta);
        }
        return tryEmit;
    }
}
