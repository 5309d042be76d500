/*
 * Owns a native remote data track manager and forwards five operations to the native library,
 * lowering byte payloads and strings through FfiConverterByteArray and FfiConverterString. Every
 * forwarding method uses the same guard: a compare-and-set loop raises callCounter, cloneHandle
 * supplies a fresh handle for the native call, the returned status is checked, and a finally block
 * lowers the counter again. close and release drop the owner's single count. The registered
 * cleanable frees the handle when a decrement reaches zero, or when the cleaner finds the wrapper
 * unreachable. Once the count is zero, every forwarding call fails with IllegalStateException.
 */
package io.livekit.uniffi;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

// Wraps a native remote data track manager handle.
public class RemoteDataTrackManager implements AutoCloseable, UniffiRuntime.RemoteDataTrackManagerInterface {
    /**
     * Flipped once by release, so the owner's count is given up at most once; a second close or
     * release leaves callCounter untouched.
     */
    private final AtomicBoolean closed;
    // In-flight calls plus one for the owner; the native handle is freed when it drops to zero.
    private final AtomicLong callCounter;
    /**
     * A zero value means no handle: cloneHandle then throws and FreeHandleTask skips the native
     * free.
     */
    private final long handle;
    /**
     * Created in the constructor around FreeHandleTask; this class calls clean only after a
     * decrement brings callCounter to zero.
     */
    private final UniffiCleaner.Cleanable cleanable;

    public static final Companion Companion = new Companion(null);

    public RemoteDataTrackManager(UniffiRuntime.ObjectHandleProvider withHandle, long handle) {
        Intrinsics.checkNotNullParameter(withHandle, "withHandle");
        this.closed = new AtomicBoolean(false);
        // One for the owner, which release later removes; with one call in flight the value is 2.
        this.callCounter = new AtomicLong(1L);
        this.handle = handle;
        // The task is built from the raw handle value and not from this, so the cleanup never
        // needs the wrapper itself.
        this.cleanable = UniffiLib.UniffiLibInstance.getCleaner().register(this, new FreeHandleTask(handle));
    }

    public static final AtomicLong getCallCounter(RemoteDataTrackManager manager) {
        return manager.callCounter;
    }

    public static final UniffiCleaner.Cleanable getCleanable(RemoteDataTrackManager manager) {
        return manager.cleanable;
    }

    /**
     * Passes res to the native subscriber-handles method and checks the status with
     * CallStatusHandlers.errorHandler, whereas resendSubscriptionUpdates and handlePacketReceived
     * use NullCallStatusHandler.
     */
    @Override
    public void handleSubscriberHandles(byte[] res) throws UniffiRuntime.NoHandleException {
        Intrinsics.checkNotNullParameter(res, "res");
        // Retries until an increment wins: if another thread changes the counter between get and
        // compareAndSet, the CAS fails and the loop rereads, e.g. two callers both reading 1 leave
        // one at 2 and the other retrying from 2.
        while (true) {
            long current = getCallCounter(this).get();
            // Zero means the owner has released and no call is in flight, so the handle has been
            // or is being freed.
            if (current == 0) {
                throw new IllegalStateException(getClass().getSimpleName() + " object has already been destroyed");
            }
            // Incrementing Long.MAX_VALUE would wrap to a negative count, so the loop breaks out
            // to the overflow exception instead.
            if (current == Long.MAX_VALUE) {
                break;
            }
            if (getCallCounter(this).compareAndSet(current, 1 + current)) {
                try {
                    // The native call gets a fresh clone rather than this.handle; a
                    // NoHandleException thrown here still passes through the finally below.
                    long cloned = cloneHandle();
                    CallStatusHandlers.ErrorHandler errorHandler = CallStatusHandlers.errorHandler;
                    UniffiRustCallStatus status = new UniffiRustCallStatus();
                    UniffiLib.UniffiLibInstance.uniffi_livekit_uniffi_fn_method_remotedatatrackmanager_handle_subscriber_handles(
                            cloned, FfiConverterByteArray.INSTANCE.lower(res), status);
                    CallStatusChecker.check(errorHandler, status);
                } finally {
                    // Lowers the count taken above. If close ran during the call, the count
                    // reaches zero here and this call frees the handle: 1 becomes 2 on entry, 1
                    // after close, 0 here.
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
     * Same guard as handleSubscriberHandles; res goes to the native SFU join-response method and
     * the status is checked with CallStatusHandlers.errorHandler.
     */
    @Override
    public void handleSfuJoinResponse(byte[] res) throws UniffiRuntime.NoHandleException {
        Intrinsics.checkNotNullParameter(res, "res");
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
                    CallStatusHandlers.ErrorHandler errorHandler = CallStatusHandlers.errorHandler;
                    UniffiRustCallStatus status = new UniffiRustCallStatus();
                    UniffiLib.UniffiLibInstance.uniffi_livekit_uniffi_fn_method_remotedatatrackmanager_handle_sfu_join_response(
                            cloned, FfiConverterByteArray.INSTANCE.lower(res), status);
                    CallStatusChecker.check(errorHandler, status);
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
     * Same guard; the native call receives both the lowered bytes and the lowered
     * localParticipantIdentity, and errorHandler checks the status.
     */
    @Override
    public void handleSfuParticipantUpdate(byte[] res, String localParticipantIdentity)
            throws UniffiRuntime.NoHandleException {
        Intrinsics.checkNotNullParameter(res, "res");
        Intrinsics.checkNotNullParameter(localParticipantIdentity, "localParticipantIdentity");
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
                    CallStatusHandlers.ErrorHandler errorHandler = CallStatusHandlers.errorHandler;
                    UniffiRustCallStatus status = new UniffiRustCallStatus();
                    UniffiLib.UniffiLibInstance.uniffi_livekit_uniffi_fn_method_remotedatatrackmanager_handle_sfu_participant_update(
                            cloned,
                            FfiConverterByteArray.INSTANCE.lower(res),
                            FfiConverterString.INSTANCE.lower(localParticipantIdentity),
                            status);
                    CallStatusChecker.check(errorHandler, status);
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
     * Takes no payload; the status of the native resend is checked with NullCallStatusHandler.
     */
    @Override
    public void resendSubscriptionUpdates() throws UniffiRuntime.NoHandleException {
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
                    UniffiLib.UniffiLibInstance.uniffi_livekit_uniffi_fn_method_remotedatatrackmanager_resend_subscription_updates(
                            cloned, status);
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
     * Forwards the raw packet bytes; as in resendSubscriptionUpdates, the status is checked with
     * NullCallStatusHandler.
     */
    @Override
    public void handlePacketReceived(byte[] packet) throws UniffiRuntime.NoHandleException {
        Intrinsics.checkNotNullParameter(packet, "packet");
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
                    UniffiLib.UniffiLibInstance.uniffi_livekit_uniffi_fn_method_remotedatatrackmanager_handle_packet_received(
                            cloned, FfiConverterByteArray.INSTANCE.lower(packet), status);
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
     * synchronized serializes callers of close; release on its own relies only on the closed
     * flag's compareAndSet.
     */
    @Override
    public synchronized void close() {
        release();
    }

    public void release() {
        // Only the first release flips closed. The handle is freed here only if no call is in
        // flight; otherwise the finally of the last running call frees it.
        if (this.closed.compareAndSet(false, true) && this.callCounter.decrementAndGet() == 0) {
            UniffiCleaner.Cleanable cleanable = this.cleanable;
            if (cleanable != null) {
                cleanable.clean();
            }
        }
    }

    /**
     * The status is checked before the clone is returned, so a failed native clone throws instead
     * of handing back a value.
     */
    public final long cloneHandle() throws UniffiRuntime.NoHandleException {
        if (this.handle != 0) {
            NullCallStatusHandler nullHandler = NullCallStatusHandler.INSTANCE;
            UniffiRustCallStatus status = new UniffiRustCallStatus();
            long cloned = UniffiLib.UniffiLibInstance
                    .uniffi_livekit_uniffi_fn_clone_remotedatatrackmanager(this.handle, status);
            CallStatusChecker.check(nullHandler, status);
            return cloned;
        }
        // Reached for a zero handle; this variant declares NoHandleException, so the forwarding
        // methods pass it on as a checked exception.
        throw new UniffiRuntime.NoHandleException("uniffiCloneHandle() called on NoHandle object");
    }

    /**
     * Has no members; the public constructor taking DefaultConstructorMarker, which the static
     * field uses, only chains to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Builds the native object with createHandle, then wraps it through the primary constructor,
     * so the counter starts at one for the new owner.
     */
    public RemoteDataTrackManager(UniffiRuntime.RemoteDataTrackManagerDelegate delegate, options.Options options) {
        this(UniffiRuntime.ObjectHandleProvider.INSTANCE, createHandle(delegate, options));
    }

    /**
     * Only delegate is null-checked; options is lowered as given. The status is checked before the
     * handle is returned, so a failed construction throws and no wrapper is built.
     */
    private static long createHandle(UniffiRuntime.RemoteDataTrackManagerDelegate delegate, options.Options options) {
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        NullCallStatusHandler errorHandler = NullCallStatusHandler.INSTANCE;
        UniffiRustCallStatus status = new UniffiRustCallStatus();
        long created = UniffiLib.UniffiLibInstance
                .uniffi_livekit_uniffi_fn_constructor_remotedatatrackmanager_new(
                        RemoteDataTrackManagerDelegateConverter.INSTANCE.lower(delegate),
                        OptionsConverter.INSTANCE.lower(options),
                        status);
        CallStatusChecker.check(errorHandler, status);
        return created;
    }

    /**
     * Keeps only the handle value, so the cleanup task holds no reference to the wrapper; a
     * cleaner cannot act on an object that its own task still reaches.
     */
    private static final class FreeHandleTask implements Runnable {
        private final long handle;

        public FreeHandleTask(long handle) {
            this.handle = handle;
        }

        @Override // java.lang.Runnable
        public void run() {
            // A zero handle has nothing to free, so no native call is made.
            if (this.handle == 0) {
                return;
            }
            NullCallStatusHandler nullHandler = NullCallStatusHandler.INSTANCE;
            UniffiRustCallStatus status = new UniffiRustCallStatus();
            UniffiLib.UniffiLibInstance.uniffi_livekit_uniffi_fn_free_remotedatatrackmanager(this.handle, status);
            CallStatusChecker.check(nullHandler, status);
        }
    }
}
