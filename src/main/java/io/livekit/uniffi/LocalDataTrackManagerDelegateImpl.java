/*
 * Wraps a native delegate object, known by a long handle, and forwards signal requests and packet
 * lists to it through UniffiLib. Its lifetime rests on callCounter, which starts at 1 for the
 * owning reference. Each forwarding call raises the count while it runs, and destroy drops the
 * owning reference once. Whichever decrement brings the count to zero runs the registered cleaner,
 * whose Destroyer frees the native object. Because of this, a call in flight keeps the object
 * alive even if destroy runs at the same time. Each native call gets a fresh clone of the handle,
 * not the stored one.
 */
package io.livekit.uniffi;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalDataTrackManagerDelegateImpl implements AutoCloseable, LocalDataTrackManagerDelegate {
    public static final Companion Companion = new Companion(null);
    /**
     * Guards destroy so that the owning reference in callCounter is released at most once, however
     * many times close or destroy is called.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Starts at 1 for the owning reference; once it is zero the object is finished and no new call
     * may start.
     */
    private final AtomicLong callCounter = new AtomicLong(1L);
    private final long handle;
    private final UniffiCleaner.Cleanable cleaner;

    public LocalDataTrackManagerDelegateImpl(@NotNull UniffiRuntime.ObjectHandleProvider withHandle, long handle) {
        Intrinsics.checkNotNullParameter(withHandle, "withHandle");
        this.handle = handle;
        // The Destroyer captures only the handle value, and the Cleanable returned here is run by
        // whichever decrement of callCounter reaches zero.
        this.cleaner = UniffiLib.Companion.getCleaner().register(this, new Destroyer(handle));
    }

    @NotNull
    public static final AtomicLong getCallCounter(@NotNull LocalDataTrackManagerDelegateImpl localDataTrackManagerDelegateImpl) {
        return localDataTrackManagerDelegateImpl.callCounter;
    }

    @Nullable
    public static final UniffiCleaner.Cleanable getCleaner(@NotNull LocalDataTrackManagerDelegateImpl localDataTrackManagerDelegateImpl) {
        return localDataTrackManagerDelegateImpl.cleaner;
    }

    @Override // io.livekit.uniffi.LocalDataTrackManagerDelegate
    public void onSignalRequest(@NotNull byte[] request) {
        UniffiCleaner.Cleanable cleaner;
        Intrinsics.checkNotNullParameter(request, "request");
        // Hold a call reference so the native object is not freed during the call
        while (true) {
            // compareAndSet fails if another thread changed the counter between the read and the
            // update, so the loop reads again until this call's increment succeeds.
            long current = this.callCounter.get();
            if (current == 0) {
                throw new IllegalStateException(getClass().getSimpleName() + " object has already been destroyed");
            }
            // Refusing at Long.MAX_VALUE keeps the increment from wrapping round to a negative
            // count.
            if (current == Long.MAX_VALUE) {
                throw new IllegalStateException(getClass().getSimpleName() + " call counter would overflow");
            }
            if (this.callCounter.compareAndSet(current, 1 + current)) {
                UniffiRustCallStatus uniffiRustCallStatus = new UniffiRustCallStatus();
                try {
                    long clonedHandle = cloneHandle();
                    NullCallStatusHandler callStatusHandler = NullCallStatusHandler.INSTANCE;
                    // The byte array is lowered through FfiConverterByteArray before it crosses to
                    // native code, and the call status object is then inspected by
                    // CallStatusChecker.check with NullCallStatusHandler.
                    UniffiLib.Companion.uniffi_livekit_uniffi_fn_method_localdatatrackmanagerdelegate_on_signal_request(clonedHandle, FfiConverterByteArray.INSTANCE.lower(request), uniffiRustCallStatus);
                    CallStatusChecker.check(callStatusHandler, uniffiRustCallStatus);
                    return;
                } finally {
                    // Releases this call's reference. If destroy ran during the call, this
                    // decrement is the one that reaches zero and frees the native object. Example:
                    // the count is 2 during the call, destroy drops it to 1, and this finally
                    // drops it to 0 and runs the cleaner.
                    if (this.callCounter.decrementAndGet() == 0 && (cleaner = this.cleaner) != null) {
                        cleaner.clean();
                    }
                }
            }
        }
    }

    @Override // io.livekit.uniffi.LocalDataTrackManagerDelegate
    public void onPacketsAvailable(@NotNull List packets) {
        UniffiCleaner.Cleanable cleaner;
        Intrinsics.checkNotNullParameter(packets, "packets");
        // Hold a call reference so the native object is not freed during the call
        while (true) {
            long current = this.callCounter.get();
            if (current == 0) {
                throw new IllegalStateException(getClass().getSimpleName() + " object has already been destroyed");
            }
            if (current == Long.MAX_VALUE) {
                throw new IllegalStateException(getClass().getSimpleName() + " call counter would overflow");
            }
            if (this.callCounter.compareAndSet(current, 1 + current)) {
                UniffiRustCallStatus uniffiRustCallStatus = new UniffiRustCallStatus();
                try {
                    long clonedHandle = cloneHandle();
                    NullCallStatusHandler callStatusHandler = NullCallStatusHandler.INSTANCE;
                    // Follows the same reference-holding pattern as onSignalRequest, except that
                    // the packet list is lowered through PacketListConverter.
                    UniffiLib.Companion.uniffi_livekit_uniffi_fn_method_localdatatrackmanagerdelegate_on_packets_available(clonedHandle, PacketListConverter.INSTANCE.lower(packets), uniffiRustCallStatus);
                    CallStatusChecker.check(callStatusHandler, uniffiRustCallStatus);
                    return;
                } finally {
                    if (this.callCounter.decrementAndGet() == 0 && (cleaner = this.cleaner) != null) {
                        cleaner.clean();
                    }
                }
            }
        }
    }

    /**
     * synchronized only serialises close calls; destroy itself relies on the atomic flag and
     * counter, so calling destroy directly is also guarded.
     */
    public synchronized void close() {
        destroy();
    }

    public void destroy() {
        // Only the first caller flips destroyed and drops the owning reference. If no call is in
        // flight, the count goes from 1 to 0 and the cleaner runs now; otherwise the last call to
        // finish runs it.
        if (this.destroyed.compareAndSet(false, true) && this.callCounter.decrementAndGet() == 0) {
            UniffiCleaner.Cleanable cleanable = this.cleaner;
            if (cleanable != null) {
                cleanable.clean();
            }
        }
    }

    public final long cloneHandle() {
        // A zero handle marks an object with no native counterpart, so cloning is refused with
        // NoHandleException.
        if (this.handle != 0) {
            UniffiRustCallStatus uniffiRustCallStatus = new UniffiRustCallStatus();
            NullCallStatusHandler callStatusHandler = NullCallStatusHandler.INSTANCE;
            long clonedHandle = UniffiLib.Companion.uniffi_livekit_uniffi_fn_clone_localdatatrackmanagerdelegate(this.handle, uniffiRustCallStatus);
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
            // A zero handle has nothing to free on the native side, so no native call is made.
            if (this.handle == 0) {
                return;
            }
            UniffiRustCallStatus uniffiRustCallStatus = new UniffiRustCallStatus();
            NullCallStatusHandler callStatusHandler = NullCallStatusHandler.INSTANCE;
            UniffiLib.Companion.uniffi_livekit_uniffi_fn_free_localdatatrackmanagerdelegate(this.handle, uniffiRustCallStatus);
            CallStatusChecker.check(callStatusHandler, uniffiRustCallStatus);
        }
    }
}
