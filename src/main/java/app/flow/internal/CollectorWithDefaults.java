/*
 * Declares a flow that can be fused with a coroutine context, channel capacity and overflow
 * policy, plus a static helper that fills omitted arguments before calling fuse.
 */
package app.flow.internal;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.flow.Flow;

public interface CollectorWithDefaults extends Flow {
    Flow fuse(CoroutineContext coroutineContext, int capacity, BufferOverflow bufferOverflow);

    public abstract class DefaultImpls {
        public static Flow invokeWithDefaults(CollectorWithDefaults collectorWithDefaults, CoroutineContext coroutineContext, int capacity, BufferOverflow bufferOverflow, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
            }
            // Mask value 1 picks the empty context, 2 the optional-channel capacity, 4 suspend on
            // overflow; mask 3 keeps only the given overflow policy.
            return collectorWithDefaults.fuse((mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : coroutineContext, (mask & 2) != 0 ? Channel.OPTIONAL_CHANNEL : capacity, (mask & 4) != 0 ? BufferOverflow.SUSPEND : bufferOverflow);
        }
    }
}
