/*
 * Wraps a native remote data track manager delegate handle and forwards three callbacks to the
 * native library: signal request bytes, the sid of an unpublished track, and a published
 * RemoteDataTrack lowered through RemoteDataTrackConverter. Each callback raises callCounter with
 * a compare-and-set loop, clones the handle, makes the native call, checks the status with
 * NullCallStatusHandler, and lowers the counter in a finally block. release drops the owner's
 * count once, and whichever decrement reaches zero runs the cleanable that frees the handle.
 * cloneHandle declares no checked exception and rethrows failures unchecked, so the callbacks
 * declare none either.
 */
package io.livekit.uniffi;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class RemoteDataTrackManagerDelegateHandle implements AutoCloseable, UniffiRuntime.RemoteDataTrackManagerDelegate {
    /**
     * Ensures that release gives up the owner's count only once, however many times close is
     * called.
     */
    private final AtomicBoolean closed;
    // In-flight calls plus one for the owner; the native handle is freed when it drops to zero.
    private final AtomicLong callCounter;
    /**
     * Zero counts as no handle for both cloneHandle and FreeHandleTask.
     */
    private final long handle;
    private final UniffiCleaner.Cleanable cleanable;

    public static final Companion Companion = new Companion(null);

    public RemoteDataTrackManagerDelegateHandle(UniffiRuntime.ObjectHandleProvider withHandle, long handle) {
        Intrinsics.checkNotNullParameter(withHandle, "withHandle");
        this.closed = new AtomicBoolean(false);
        // Starts at one for the owner; each callback in flight adds one, so the count reaches zero
        // only after release and the last callback's finally.
        this.callCounter = new AtomicLong(1L);
        this.handle = handle;
        // The cleaner gets the handle value, not this, so the free can run after the wrapper
        // itself is gone.
        this.cleanable = UniffiLib.UniffiLibInstance.getCleaner().register(this, new FreeHandleTask(handle));
    }

    public static final AtomicLong getCallCounter(RemoteDataTrackManagerDelegateHandle delegateHandle) {
        return delegateHandle.callCounter;
    }

    public static final UniffiCleaner.Cleanable getCleanable(RemoteDataTrackManagerDelegateHandle delegateHandle) {
        return delegateHandle.cleanable;
    }

    /**
     * The request bytes are lowered and sent with a fresh clone of the handle; a failing status
     * surfaces as an exception from the check, after the finally has lowered the counter.
     */
    @Override
    public void onSignalRequest(byte[] request) {
        Intrinsics.checkNotNullParameter(request, "request");
        // Loops only when a concurrent update makes compareAndSet fail; every other path returns
        // or throws.
        while (true) {
            long current = getCallCounter(this).get();
            if (current == 0) {
                throw new IllegalStateException(getClass().getSimpleName() + " object has already been destroyed");
            }
            // Stops before the increment would wrap past Long.MAX_VALUE into a negative count.
            if (current == Long.MAX_VALUE) {
                break;
            }
            if (getCallCounter(this).compareAndSet(current, 1 + current)) {
                try {
                    long cloned = cloneHandle();
                    NullCallStatusHandler nullHandler = NullCallStatusHandler.INSTANCE;
                    UniffiRustCallStatus status = new UniffiRustCallStatus();
                    UniffiLib.UniffiLibInstance.uniffi_livekit_uniffi_fn_method_remotedatatrackmanagerdelegate_on_signal_request(
                            cloned, FfiConverterByteArray.INSTANCE.lower(request), status);
                    CallStatusChecker.check(nullHandler, status);
                } finally {
                    // If release ran while this callback was in flight, this decrement reaches
                    // zero and frees the handle.
                    if (getCallCounter(this).decrementAndGet() == 0) {
                        UniffiCleaner.Cleanable cleanable = getCleanable(this);
                        if (cleanable != null) {
                            cleanable.clean();
                        }
                    }
                }
                return;
            }
        }
        throw new IllegalStateException(getClass().getSimpleName() + " call counter would overflow");
    }

    /**
     * Same guard as onSignalRequest; the sid string is lowered through FfiConverterString.
     */
    @Override
    public void onTrackUnpublished(String sid) {
        Intrinsics.checkNotNullParameter(sid, "sid");
        while (true) {
            long current = getCallCounter(this).get();
            if (current == 0) {
                throw new IllegalStateException(getClass().getSimpleName() + " object has already been destroyed");
            }
            if (current == Long.MAX_VALUE) {
                break;
            }
            if (getCallCounter(this).compareAndSet(current, 1 + current)) {
                try {
                    long cloned = cloneHandle();
                    NullCallStatusHandler nullHandler = NullCallStatusHandler.INSTANCE;
                    UniffiRustCallStatus status = new UniffiRustCallStatus();
                    UniffiLib.UniffiLibInstance.uniffi_livekit_uniffi_fn_method_remotedatatrackmanagerdelegate_on_track_unpublished(
                            cloned, FfiConverterString.INSTANCE.lower(sid), status);
                    CallStatusChecker.check(nullHandler, status);
                } finally {
                    if (getCallCounter(this).decrementAndGet() == 0) {
                        UniffiCleaner.Cleanable cleanable = getCleanable(this);
                        if (cleanable != null) {
                            cleanable.clean();
                        }
                    }
                }
                return;
            }
        }
        throw new IllegalStateException(getClass().getSimpleName() + " call counter would overflow");
    }

    /**
     * Same guard; the track is lowered through RemoteDataTrackConverter before the native call.
     */
    @Override
    public void onTrackPublished(RemoteDataTrack track) {
        Intrinsics.checkNotNullParameter(track, "track");
        while (true) {
            long current = getCallCounter(this).get();
            if (current == 0) {
                throw new IllegalStateException(getClass().getSimpleName() + " object has already been destroyed");
            }
            if (current == Long.MAX_VALUE) {
                break;
            }
            if (getCallCounter(this).compareAndSet(current, 1 + current)) {
                try {
                    long cloned = cloneHandle();
                    NullCallStatusHandler nullHandler = NullCallStatusHandler.INSTANCE;
                    UniffiRustCallStatus status = new UniffiRustCallStatus();
                    UniffiLib.UniffiLibInstance.uniffi_livekit_uniffi_fn_method_remotedatatrackmanagerdelegate_on_track_published(
                            cloned, RemoteDataTrackConverter.INSTANCE.lower(track), status);
                    CallStatusChecker.check(nullHandler, status);
                } finally {
                    if (getCallCounter(this).decrementAndGet() == 0) {
                        UniffiCleaner.Cleanable cleanable = getCleanable(this);
                        if (cleanable != null) {
                            cleanable.clean();
                        }
                    }
                }
                return;
            }
        }
        throw new IllegalStateException(getClass().getSimpleName() + " call counter would overflow");
    }

    @Override
    public synchronized void close() {
        release();
    }

    public void release() {
        // The decrement is made only by the release that flips closed, so repeated closes cannot
        // push the counter below the calls still in flight.
        if (this.closed.compareAndSet(false, true) && this.callCounter.decrementAndGet() == 0) {
            UniffiCleaner.Cleanable cleanable = this.cleanable;
            if (cleanable != null) {
                cleanable.clean();
            }
        }
    }

    /**
     * Both the NoHandleException for a zero handle and any failure from the status check are
     * caught and rethrown unchecked, so callers see the original exception even though none is
     * declared.
     */
    public final long cloneHandle() {
        try {
            if (this.handle != 0) {
                NullCallStatusHandler nullHandler = NullCallStatusHandler.INSTANCE;
                UniffiRustCallStatus status = new UniffiRustCallStatus();
                long cloned = UniffiLib.UniffiLibInstance
                        .uniffi_livekit_uniffi_fn_clone_remotedatatrackmanagerdelegate(this.handle, status);
                CallStatusChecker.check(nullHandler, status);
                return cloned;
            }
            throw new UniffiRuntime.NoHandleException("uniffiCloneHandle() called on NoHandle object");
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        // The cast to T is unchecked, so the original throwable leaves unchanged; this method
        // never returns, and the throw at its call site only satisfies the compiler.
        throw (T) th;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Holds the handle value alone, so the task keeps no reference to the wrapper it cleans up
     * after.
     */
    private static final class FreeHandleTask implements Runnable {
        private final long handle;

        public FreeHandleTask(long handle) {
            this.handle = handle;
        }

        @Override // java.lang.Runnable
        public void run() {
            // With a zero handle there is nothing to free, and the native call is skipped.
            if (this.handle == 0) {
                return;
            }
            NullCallStatusHandler nullHandler = NullCallStatusHandler.INSTANCE;
            UniffiRustCallStatus status = new UniffiRustCallStatus();
            UniffiLib.UniffiLibInstance.uniffi_livekit_uniffi_fn_free_remotedatatrackmanagerdelegate(this.handle, status);
            CallStatusChecker.check(nullHandler, status);
        }
    }
}
