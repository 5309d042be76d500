/*
 * Holds a native text stream reader handle and has no forwarding methods of its own. cloneHandle
 * returns a native clone, or throws unchecked when the handle is zero. release and close drop the
 * owner's count from callCounter, and the registered cleanable frees the handle when the count
 * reaches zero.
 */
package io.livekit.uniffi;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class TextStreamReaderHandle implements AutoCloseable {
    private final AtomicBoolean closed;
    // In-flight calls plus one for the owner; the native handle is freed when it drops to zero.
    private final AtomicLong callCounter;
    private final long handle;
    private final UniffiCleaner.Cleanable cleanable;

    public static final Companion Companion = new Companion(null);

    public TextStreamReaderHandle(UniffiRuntime.ObjectHandleProvider withHandle, long handle) {
        Intrinsics.checkNotNullParameter(withHandle, "withHandle");
        this.closed = new AtomicBoolean(false);
        // No method here raises the count, so the first release takes it from one to zero and
        // frees the handle at once.
        this.callCounter = new AtomicLong(1L);
        this.handle = handle;
        this.cleanable = UniffiLib.UniffiLibInstance.getCleaner().register(this, new FreeHandleTask(handle));
    }

    public void release() {
        // The closed flag makes later calls to release or close do nothing.
        if (this.closed.compareAndSet(false, true) && this.callCounter.decrementAndGet() == 0) {
            UniffiCleaner.Cleanable cleanable = this.cleanable;
            if (cleanable != null) {
                cleanable.clean();
            }
        }
    }

    public final long cloneHandle() {
        try {
            if (this.handle != 0) {
                NullCallStatusHandler nullHandler = NullCallStatusHandler.INSTANCE;
                UniffiRustCallStatus status = new UniffiRustCallStatus();
                long cloned = UniffiLib.UniffiLibInstance
                        .uniffi_livekit_uniffi_fn_clone_textstreamreader(this.handle, status);
                CallStatusChecker.check(nullHandler, status);
                return cloned;
            }
            // A zero handle cannot be cloned; this exception, like a failed status check, leaves
            // through rethrowUnchecked without being declared.
            throw new UniffiRuntime.NoHandleException("uniffiCloneHandle() called on NoHandle object");
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public synchronized void close() {
        release();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private static final class FreeHandleTask implements Runnable {
        private final long handle;

        public FreeHandleTask(long handle) {
            this.handle = handle;
        }

        @Override // java.lang.Runnable
        public void run() {
            // No native free is made for a zero handle.
            if (this.handle == 0) {
                return;
            }
            NullCallStatusHandler nullHandler = NullCallStatusHandler.INSTANCE;
            UniffiRustCallStatus status = new UniffiRustCallStatus();
            UniffiLib.UniffiLibInstance.uniffi_livekit_uniffi_fn_free_textstreamreader(this.handle, status);
            CallStatusChecker.check(nullHandler, status);
        }
    }
}
