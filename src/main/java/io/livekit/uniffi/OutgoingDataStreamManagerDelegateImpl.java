/*
 * Wraps a native outgoing data stream delegate, known by a long handle, and exposes its packet
 * hand-off as a suspending call. Reference counting follows the other handle wrappers here:
 * callCounter starts at 1, destroy drops that owning reference once, and the decrement that
 * reaches zero runs the cleaner that frees the native object. The call reference is held only
 * while the native future is created. The future is then driven through rustCallAsync with the
 * void poll, complete and free helpers, and errors are lifted as DataTrackException.
 */
package io.livekit.uniffi;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OutgoingDataStreamManagerDelegateImpl implements AutoCloseable, OutgoingDataStreamManagerDelegate {
    public static final Companion Companion = new Companion(null);
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Starts at 1 for the owning reference; zero means destroyed, and then onPacketsAvailable
     * throws.
     */
    private final AtomicLong callCounter = new AtomicLong(1L);
    private final long handle;
    private final UniffiCleaner.Cleanable cleaner;

    public OutgoingDataStreamManagerDelegateImpl(@NotNull UniffiRuntime.ObjectHandleProvider withHandle, long handle) {
        Intrinsics.checkNotNullParameter(withHandle, "withHandle");
        this.handle = handle;
        this.cleaner = UniffiLib.Companion.getCleaner().register(this, new Destroyer(handle));
    }

    @NotNull
    public static final AtomicLong getCallCounter(@NotNull OutgoingDataStreamManagerDelegateImpl outgoingDataStreamManagerDelegateImpl) {
        return outgoingDataStreamManagerDelegateImpl.callCounter;
    }

    @Nullable
    public static final UniffiCleaner.Cleanable getCleaner(@NotNull OutgoingDataStreamManagerDelegateImpl outgoingDataStreamManagerDelegateImpl) {
        return outgoingDataStreamManagerDelegateImpl.cleaner;
    }

    @Override // io.livekit.uniffi.OutgoingDataStreamManagerDelegate
    @Nullable
    public Object onPacketsAvailable(@NotNull List packets, @NotNull Continuation continuation) {
        UniffiCleaner.Cleanable cleaner;
        // Hold a call reference only while the future is being started
        while (true) {
            long current = this.callCounter.get();
            if (current == 0) {
                throw new IllegalStateException(getClass().getSimpleName() + " object has already been destroyed");
            }
            if (current == Long.MAX_VALUE) {
                throw new IllegalStateException(getClass().getSimpleName() + " call counter would overflow");
            }
            if (this.callCounter.compareAndSet(current, 1 + current)) {
                long future;
                try {
                    long clonedHandle = cloneHandle();
                    // This native entry takes no call status argument; it returns a future handle
                    // that rustCallAsync drives afterwards.
                    future = UniffiLib.Companion.uniffi_livekit_uniffi_fn_method_outgoingdatastreammanagerdelegate_on_packets_available(clonedHandle, PacketListConverter.INSTANCE.lower(packets));
                } finally {
                    // The reference is released before the await, so the count can reach zero and
                    // run the cleaner while the future, a separate handle, is still being driven.
                    if (this.callCounter.decrementAndGet() == 0 && (cleaner = this.cleaner) != null) {
                        cleaner.clean();
                    }
                }
                // The void variants are used for poll, complete and free because the result
                // carries no value, and DataTrackException.Companion turns an error buffer into
                // the exception that is thrown.
                Object result = CallStatusChecker.rustCallAsync(future, RustFuturePollVoid.INSTANCE, RustFutureCompleteVoid.INSTANCE, RustFutureFreeVoid.INSTANCE, VoidResultHandler.INSTANCE, DataTrackException.Companion, continuation);
                // Passing COROUTINE_SUSPENDED up lets the caller's coroutine suspend; any other
                // result means the future has already completed, which is reported as Unit.
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
                return Unit.INSTANCE;
            }
        }
    }

    public synchronized void close() {
        destroy();
    }

    public void destroy() {
        // The first caller only drops the owning reference; if no future is being started at that
        // moment, the count goes from 1 to 0 and the native object is freed here.
        if (this.destroyed.compareAndSet(false, true) && this.callCounter.decrementAndGet() == 0) {
            UniffiCleaner.Cleanable cleanable = this.cleaner;
            if (cleanable != null) {
                cleanable.clean();
            }
        }
    }

    public final long cloneHandle() {
        // A zero handle has no native object behind it, so cloning fails with NoHandleException
        // instead of calling native code.
        if (this.handle != 0) {
            UniffiRustCallStatus uniffiRustCallStatus = new UniffiRustCallStatus();
            NullCallStatusHandler callStatusHandler = NullCallStatusHandler.INSTANCE;
            long clonedHandle = UniffiLib.Companion.uniffi_livekit_uniffi_fn_clone_outgoingdatastreammanagerdelegate(this.handle, uniffiRustCallStatus);
            CallStatusChecker.check(callStatusHandler, uniffiRustCallStatus);
            return clonedHandle;
        }
        throw new UniffiRuntime.NoHandleException("uniffiCloneHandle() called on NoHandle object");
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }

    private static final class Destroyer implements Runnable {
        private final long handle;

        public Destroyer(long handle) {
            this.handle = handle;
        }

        @Override // java.lang.Runnable
        public void run() {
            // A zero handle means there is nothing to free.
            if (this.handle == 0) {
                return;
            }
            UniffiRustCallStatus uniffiRustCallStatus = new UniffiRustCallStatus();
            NullCallStatusHandler callStatusHandler = NullCallStatusHandler.INSTANCE;
            UniffiLib.Companion.uniffi_livekit_uniffi_fn_free_outgoingdatastreammanagerdelegate(this.handle, uniffiRustCallStatus);
            CallStatusChecker.check(callStatusHandler, uniffiRustCallStatus);
        }
    }
}
