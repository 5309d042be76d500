/*
 * Represents a remote data track held on the native side and reads its info and publisher identity
 * through UniffiLib. Each getter holds a call reference on callCounter while its native call runs,
 * passes a cloned handle, and decodes the returned RustBuffer only after releasing that reference.
 * callCounter starts at 1 for the owning reference, which destroy or close drops once. The
 * decrement that reaches zero runs the cleaner, and its Destroyer frees the native track.
 */
package io.livekit.uniffi;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteDataTrack implements AutoCloseable {
    public static final Companion Companion = new Companion(null);
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Counts the owning reference plus each getter in progress; at zero the getters throw
     * IllegalStateException.
     */
    private final AtomicLong callCounter = new AtomicLong(1L);
    private final long handle;
    private final UniffiCleaner.Cleanable cleaner;

    public RemoteDataTrack(@NotNull UniffiRuntime.ObjectHandleProvider withHandle, long handle) {
        Intrinsics.checkNotNullParameter(withHandle, "withHandle");
        this.handle = handle;
        this.cleaner = UniffiLib.Companion.getCleaner().register(this, new Destroyer(handle));
    }

    @NotNull
    public static final AtomicLong getCallCounter(@NotNull RemoteDataTrack remoteDataTrack) {
        return remoteDataTrack.callCounter;
    }

    @Nullable
    public static final UniffiCleaner.Cleanable getCleaner(@NotNull RemoteDataTrack remoteDataTrack) {
        return remoteDataTrack.cleaner;
    }

    public void destroy() {
        // The atomic flag makes repeated destroy or close calls harmless: only the first one
        // decrements. The cleaner runs here only when no getter is in progress; otherwise the last
        // getter to finish runs it.
        if (this.destroyed.compareAndSet(false, true) && this.callCounter.decrementAndGet() == 0) {
            UniffiCleaner.Cleanable cleanable = this.cleaner;
            if (cleanable != null) {
                cleanable.clean();
            }
        }
    }

    public synchronized void close() {
        destroy();
    }

    @NotNull
    public DataTrackInfo getInfo() {
        UniffiCleaner.Cleanable cleaner;
        DataTrackInfoConverter converter = DataTrackInfoConverter.INSTANCE;
        // Hold a call reference so the native object is not freed during the call
        while (true) {
            // The read and compareAndSet form a retry loop, so concurrent getters each land their
            // own increment.
            long current = this.callCounter.get();
            if (current == 0) {
                throw new IllegalStateException(getClass().getSimpleName() + " object has already been destroyed");
            }
            // Stopping at Long.MAX_VALUE keeps the increment from overflowing into a negative
            // count.
            if (current == Long.MAX_VALUE) {
                throw new IllegalStateException(getClass().getSimpleName() + " call counter would overflow");
            }
            if (this.callCounter.compareAndSet(current, 1 + current)) {
                RustBuffer.ByValue infoBuffer;
                try {
                    long clonedHandle = cloneHandle();
                    NullCallStatusHandler callStatusHandler = NullCallStatusHandler.INSTANCE;
                    UniffiRustCallStatus uniffiRustCallStatus = new UniffiRustCallStatus();
                    // The native call fills the status object, and CallStatusChecker.check
                    // inspects it before the buffer is used.
                    infoBuffer = UniffiLib.Companion.uniffi_livekit_uniffi_fn_method_remotedatatrack_info(clonedHandle, uniffiRustCallStatus);
                    CallStatusChecker.check(callStatusHandler, uniffiRustCallStatus);
                } finally {
                    // If destroy happened during the call, this decrement reaches zero and frees
                    // the native track here.
                    if (this.callCounter.decrementAndGet() == 0 && (cleaner = this.cleaner) != null) {
                        cleaner.clean();
                    }
                }
                // Decoding runs outside the call reference and uses only the returned buffer, not
                // the handle.
                return (DataTrackInfo) converter.fromBuffer(infoBuffer);
            }
        }
    }

    @NotNull
    public String getPublisherIdentity() {
        UniffiCleaner.Cleanable cleaner;
        FfiConverterString converter = FfiConverterString.INSTANCE;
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
                RustBuffer.ByValue identityBuffer;
                try {
                    long clonedHandle = cloneHandle();
                    NullCallStatusHandler callStatusHandler = NullCallStatusHandler.INSTANCE;
                    UniffiRustCallStatus uniffiRustCallStatus = new UniffiRustCallStatus();
                    // Same reference-holding pattern as getInfo, but this call returns the
                    // publisher identity as a string buffer.
                    identityBuffer = UniffiLib.Companion.uniffi_livekit_uniffi_fn_method_remotedatatrack_publisher_identity(clonedHandle, uniffiRustCallStatus);
                    CallStatusChecker.check(callStatusHandler, uniffiRustCallStatus);
                } finally {
                    if (this.callCounter.decrementAndGet() == 0 && (cleaner = this.cleaner) != null) {
                        cleaner.clean();
                    }
                }
                // FfiConverterString.lift turns the returned buffer into the identity string.
                return converter.lift(identityBuffer);
            }
        }
    }

    public final long cloneHandle() {
        // A zero handle marks an object with no native track, so cloning throws NoHandleException
        // and no native call is made.
        if (this.handle != 0) {
            UniffiRustCallStatus uniffiRustCallStatus = new UniffiRustCallStatus();
            NullCallStatusHandler callStatusHandler = NullCallStatusHandler.INSTANCE;
            long clonedHandle = UniffiLib.Companion.uniffi_livekit_uniffi_fn_clone_remotedatatrack(this.handle, uniffiRustCallStatus);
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
            // A zero handle has nothing to free, so the native free call is skipped.
            if (this.handle == 0) {
                return;
            }
            UniffiRustCallStatus uniffiRustCallStatus = new UniffiRustCallStatus();
            NullCallStatusHandler callStatusHandler = NullCallStatusHandler.INSTANCE;
            UniffiLib.Companion.uniffi_livekit_uniffi_fn_free_remotedatatrack(this.handle, uniffiRustCallStatus);
            CallStatusChecker.check(callStatusHandler, uniffiRustCallStatus);
        }
    }
}
