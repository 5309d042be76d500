/*
 * Unit tests that drive the package's flow helpers from Java, calling suspend functions with
 * explicit continuations. block runs a lambda inside runBlocking so that a suspend call can finish
 * on the test thread. Each test builds one helper, calls it directly or through block, and checks
 * the results by value or by identity. The checks cover fused flow settings, filled defaults, a
 * wrapping counter, channel hand-off, cancellation choices, context lookups and abort ownership.
 */
package app.flow.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.internal.AbortFlowException;
import kotlinx.coroutines.flow.internal.ChannelFlow;
import kotlinx.coroutines.flow.internal.ChildCancelledException;

import org.junit.Test;

/** The flow pieces over kotlinx.coroutines. */
public class FlowTest {
    private static Object block(Function2<Object, Continuation<? super Object>, Object> body) throws InterruptedException {
        // runBlocking passes the coroutine scope and a continuation to body, then blocks until it
        // finishes and returns its result.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, body);
    }

    @Test
    public void bufferedChannelFlowCollectsItsUpstreamInOrderAndFuses() throws Exception {
        Flow upstream = FlowKt.flowOf(1, 2, 3);
        // Nulls and 0 are passed with mask bits 2, 4 and 8 set, yet the flow still collects all
        // three values in order.
        BufferedChannelFlow flow = new BufferedChannelFlow(upstream, null, 0, null, 2 | 4 | 8, null);
        List<Object> seen = new ArrayList<>();
        FlowCollector collector = (value, continuation) -> {
            seen.add(value);
            return Unit.INSTANCE;
        };
        block((scope, continuation) -> flow.collect(collector, continuation));
        assertEquals(List.of(1, 2, 3), seen);
        // Fusing returns a ChannelFlow with the new capacity, overflow and name, whose
        // dropChannelOperators is the same upstream object.
        ChannelFlow fused = (ChannelFlow) flow.fuse(new CoroutineName("io"), 5, BufferOverflow.DROP_LATEST);
        assertEquals(5, fused.capacity);
        assertEquals(BufferOverflow.DROP_LATEST, fused.onBufferOverflow);
        assertEquals("io", fused.context.get(CoroutineName.Key).getName());
        assertSame(upstream, fused.dropChannelOperators());
        // Bit 1 means nothing to the constructor; it is the context default of DefaultImpls.
        ChannelFlow kept = new BufferedChannelFlow(upstream, Dispatchers.getIO(), 7, BufferOverflow.DROP_OLDEST, 1, null);
        assertEquals(7, kept.capacity);
        assertSame(Dispatchers.getIO(), kept.context);
    }

    @Test
    public void defaultImplsFillTheDefaultsOfItsMaskAndRefuseSuperCalls() {
        List<Object> args = new ArrayList<>();
        CollectorWithDefaults target = new CollectorWithDefaults() {
            @Override
            public Flow fuse(CoroutineContext context, int capacity, BufferOverflow overflow) {
                args.add(context);
                args.add(capacity);
                args.add(overflow);
                return this;
            }

            @Override
            public Object collect(FlowCollector collector, Continuation continuation) {
                return Unit.INSTANCE;
            }
        };
        // Mask bits 1, 2 and 4 replace all three arguments: context becomes EmptyCoroutineContext,
        // capacity -3 and overflow SUSPEND, even though IO, 9 and DROP_LATEST were passed.
        CollectorWithDefaults.DefaultImpls.invokeWithDefaults(target, Dispatchers.getIO(), 9, BufferOverflow.DROP_LATEST, 1 | 2 | 4, null);
        assertEquals(List.of(EmptyCoroutineContext.INSTANCE, -3, BufferOverflow.SUSPEND), args);
        args.clear();
        // Bit 8 alone covers none of the three, so the passed values reach fuse unchanged.
        CollectorWithDefaults.DefaultImpls.invokeWithDefaults(target, Dispatchers.getIO(), 9, BufferOverflow.DROP_LATEST, 8, null);
        assertEquals(List.of(Dispatchers.getIO(), 9, BufferOverflow.DROP_LATEST), args);
        try {
            // A non-null last argument makes invokeWithDefaults throw
            // UnsupportedOperationException.
            CollectorWithDefaults.DefaultImpls.invokeWithDefaults(target, null, 0, null, 0, new Object());
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void counterStateFlowKeepsItsValueAndIncrements() {
        CounterStateFlow counter = new CounterStateFlow(5);
        assertEquals(Integer.valueOf(5), counter.getValue());
        // increment returns true and adds: 5 + 3 = 8.
        assertTrue(counter.increment(3));
        assertEquals(Integer.valueOf(8), counter.getValue());
        CounterStateFlow top = new CounterStateFlow(Integer.MAX_VALUE);
        // Integer.MAX_VALUE + 1 wraps to Integer.MIN_VALUE instead of throwing.
        top.increment(1);
        assertEquals(Integer.valueOf(Integer.MIN_VALUE), top.getValue());
    }

    @Test
    public void delegatingCollectorSendsIntoItsChannelAndNoOpDropsValues() throws Exception {
        // A capacity of 4 lets the emit complete without a waiting receiver.
        Channel channel = ChannelKt.Channel(4, BufferOverflow.SUSPEND, null);
        DelegatingCollector collector = new DelegatingCollector(channel);
        assertSame(Unit.INSTANCE, block((scope, continuation) -> collector.emit("a", continuation)));
        assertEquals("a", block((scope, continuation) -> channel.receive(continuation)));
        // NoOpCollector.emit returns Unit directly, so a continuation that does nothing is enough.
        assertSame(Unit.INSTANCE, NoOpCollector.INSTANCE.emit("b", EmptyContinuation.INSTANCE));
        assertSame(EmptyCoroutineContext.INSTANCE, EmptyContinuation.INSTANCE.getContext());
    }

    @Test
    public void childCancellationGuardHandlesChildCancellationOnly() {
        ChildCancellationGuard guard = new ChildCancellationGuard(EmptyCoroutineContext.INSTANCE, EmptyContinuation.INSTANCE);
        // A ChildCancelledException is handled: the call returns true and the guard stays
        // uncancelled.
        assertTrue(guard.childCancelled(new ChildCancelledException()));
        assertFalse(guard.isCancelled());
        // Any other exception cancels the guard; the return value of that call is not checked.
        guard.childCancelled(new IllegalStateException("boom"));
        assertTrue(guard.isCancelled());
    }

    @Test
    public void failedContextKeepsItsExceptionAndAnswersFromTheOldContext() {
        CoroutineName name = new CoroutineName("old");
        IllegalStateException error = new IllegalStateException("failed");
        FailedContext failed = new FailedContext(error, name);
        assertSame(error, failed.exception);
        assertSame(name, failed.get(CoroutineName.Key));
        // plus with a dispatcher leaves FailedContext behind but keeps the old context's name.
        CoroutineContext plus = failed.plus(Dispatchers.getIO());
        assertFalse(plus instanceof FailedContext);
        assertSame(name, plus.get(CoroutineName.Key));
        // Removing the only element of the old context leaves EmptyCoroutineContext.
        assertSame(EmptyCoroutineContext.INSTANCE, failed.minusKey(CoroutineName.Key));
    }

    @Test
    public void checkOrRethrowRethrowsOnlyForAnotherOwner() {
        Object owner = new Object();
        AbortFlowException abort = new AbortFlowException(owner);
        // With the same owner, the call returns normally.
        RecoveryHelper.checkOrRethrow(abort, owner);
        try {
            // With another owner, the same exception instance is rethrown.
            RecoveryHelper.checkOrRethrow(abort, new Object());
            fail();
        } catch (AbortFlowException rethrown) {
            assertSame(abort, rethrown);
        }
    }
}
