/*
 * Wraps a native remote participant registry delegate handle and answers three queries through it:
 * the list of remote identities, the capability list for one identity, and the client protocol
 * number for one identity. Each query uses the same counted guard: a compare-and-set loop raises
 * callCounter, cloneHandle supplies a fresh handle, the status is checked with
 * NullCallStatusHandler, and a finally block lowers the count. The raw native result is lifted
 * through StringListConverter, CapabilityListConverter or IntConverter only after the count has
 * been lowered. release drops the owner's count once, and the cleanable frees the handle when the
 * count reaches zero.
 */
package io.livekit.uniffi;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class RemoteParticipantRegistryDelegateHandle implements AutoCloseable, UniffiRuntime.RemoteParticipantRegistryDelegate {
    /**
     * Guards release so that the owner's count is subtracted only once.
     */
    private final AtomicBoolean closed;
    // In-flight calls plus one for the owner; the native handle is freed when it drops to zero.
    private final AtomicLong callCounter;
    private final long handle;
    private final UniffiCleaner.Cleanable cleanable;

    public static final Companion Companion = new Companion(null);

    public RemoteParticipantRegistryDelegateHandle(UniffiRuntime.ObjectHandleProvider withHandle, long handle) {
        Intrinsics.checkNotNullParameter(withHandle, "withHandle");
        this.closed = new AtomicBoolean(false);
        // One stands for the owner; a query in flight raises it to 2 until its finally runs.
        this.callCounter = new AtomicLong(1L);
        this.handle = handle;
        this.cleanable = UniffiLib.UniffiLibInstance.getCleaner().register(this, new FreeHandleTask(handle));
    }

    public static final AtomicLong getCallCounter(RemoteParticipantRegistryDelegateHandle registryDelegate) {
        return registryDelegate.callCounter;
    }

    public static final UniffiCleaner.Cleanable getCleanable(RemoteParticipantRegistryDelegateHandle registryDelegate) {
        return registryDelegate.cleanable;
    }

    /**
     * Fetches the raw list buffer under the guard and converts it with StringListConverter, whose
     * result is returned as a raw List.
     */
    @Override
    public List remoteIdentities() {
        // The converter is fetched once before the retry loop, so CAS retries do not repeat the
        // lookup.
        StringListConverter converter = StringListConverter.INSTANCE;
        while (true) {
            long current = getCallCounter(this).get();
            if (current == 0) {
                throw new IllegalStateException(getClass().getSimpleName() + " object has already been destroyed");
            }
            if (current == Long.MAX_VALUE) {
                break;
            }
            // A failed compareAndSet means another thread changed the count, so the loop reads it
            // again.
            if (getCallCounter(this).compareAndSet(current, 1 + current)) {
                // Declared outside the try so that the buffer is still in scope after the finally
                // has run.
                RustBuffer.ByValue byValue;
                try {
                    long cloned = cloneHandle();
                    NullCallStatusHandler nullHandler = NullCallStatusHandler.INSTANCE;
                    UniffiRustCallStatus status = new UniffiRustCallStatus();
                    byValue = UniffiLib.UniffiLibInstance
                            .uniffi_livekit_uniffi_fn_method_remoteparticipantregistrydelegate_remote_identities(
                                    cloned, status);
                    CallStatusChecker.check(nullHandler, status);
                } finally {
                    // Runs whether the native call succeeds or the check throws; if release ran
                    // meanwhile, this decrement reaches zero and frees the handle.
                    if (getCallCounter(this).decrementAndGet() == 0) {
                        UniffiCleaner.Cleanable cleanable = getCleanable(this);
                        if (cleanable != null) {
                            cleanable.clean();
                        }
                    }
                }
                // Lifting happens after the counter is lowered, so converting the returned buffer
                // does not depend on the handle still being held.
                return (List) converter.lift(byValue);
            }
        }
        throw new IllegalStateException(getClass().getSimpleName() + " call counter would overflow");
    }

    /**
     * The identity is lowered through FfiConverterString, and the returned buffer is lifted with
     * CapabilityListConverter after the guard.
     */
    @Override
    public List remoteCapabilities(String identity) {
        Intrinsics.checkNotNullParameter(identity, "identity");
        CapabilityListConverter converter = CapabilityListConverter.INSTANCE;
        while (true) {
            long current = getCallCounter(this).get();
            if (current == 0) {
                throw new IllegalStateException(getClass().getSimpleName() + " object has already been destroyed");
            }
            if (current == Long.MAX_VALUE) {
                break;
            }
            if (getCallCounter(this).compareAndSet(current, 1 + current)) {
                RustBuffer.ByValue byValue;
                try {
                    long cloned = cloneHandle();
                    NullCallStatusHandler nullHandler = NullCallStatusHandler.INSTANCE;
                    UniffiRustCallStatus status = new UniffiRustCallStatus();
                    byValue = UniffiLib.UniffiLibInstance
                            .uniffi_livekit_uniffi_fn_method_remoteparticipantregistrydelegate_remote_capabilities(
                                    cloned, FfiConverterString.INSTANCE.lower(identity), status);
                    CallStatusChecker.check(nullHandler, status);
                } finally {
                    if (getCallCounter(this).decrementAndGet() == 0) {
                        UniffiCleaner.Cleanable cleanable = getCleanable(this);
                        if (cleanable != null) {
                            cleanable.clean();
                        }
                    }
                }
                return (List) converter.lift(byValue);
            }
        }
        throw new IllegalStateException(getClass().getSimpleName() + " call counter would overflow");
    }

    /**
     * The native call returns a plain int, which IntConverter lifts after the finally has lowered
     * the count.
     */
    @Override
    public int remoteClientProtocol(String identity) {
        Intrinsics.checkNotNullParameter(identity, "identity");
        IntConverter converter = IntConverter.INSTANCE;
        while (true) {
            long current = getCallCounter(this).get();
            if (current == 0) {
                throw new IllegalStateException(getClass().getSimpleName() + " object has already been destroyed");
            }
            if (current == Long.MAX_VALUE) {
                break;
            }
            if (getCallCounter(this).compareAndSet(current, 1 + current)) {
                int protocol;
                try {
                    long cloned = cloneHandle();
                    NullCallStatusHandler nullHandler = NullCallStatusHandler.INSTANCE;
                    UniffiRustCallStatus status = new UniffiRustCallStatus();
                    protocol = UniffiLib.UniffiLibInstance
                            .uniffi_livekit_uniffi_fn_method_remoteparticipantregistrydelegate_remote_client_protocol(
                                    cloned, FfiConverterString.INSTANCE.lower(identity), status);
                    CallStatusChecker.check(nullHandler, status);
                } finally {
                    if (getCallCounter(this).decrementAndGet() == 0) {
                        UniffiCleaner.Cleanable cleanable = getCleanable(this);
                        if (cleanable != null) {
                            cleanable.clean();
                        }
                    }
                }
                return converter.lift(protocol);
            }
        }
        throw new IllegalStateException(getClass().getSimpleName() + " call counter would overflow");
    }

    @Override
    public synchronized void close() {
        release();
    }

    public void release() {
        // Frees the handle at once only if no query is in flight; otherwise the last query's
        // finally frees it.
        if (this.closed.compareAndSet(false, true) && this.callCounter.decrementAndGet() == 0) {
            UniffiCleaner.Cleanable cleanable = this.cleanable;
            if (cleanable != null) {
                cleanable.clean();
            }
        }
    }

    /**
     * Every failure, including the NoHandleException for a zero handle, is rethrown unchecked, so
     * the queries declare no checked exceptions.
     */
    public final long cloneHandle() {
        try {
            if (this.handle != 0) {
                NullCallStatusHandler nullHandler = NullCallStatusHandler.INSTANCE;
                UniffiRustCallStatus status = new UniffiRustCallStatus();
                long cloned = UniffiLib.UniffiLibInstance
                        .uniffi_livekit_uniffi_fn_clone_remoteparticipantregistrydelegate(this.handle, status);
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
        // Because the cast is unchecked, the same throwable object leaves this method, and the
        // method never returns normally.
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
     * Keeps just the handle value, so the cleaner task does not keep the wrapper reachable.
     */
    private static final class FreeHandleTask implements Runnable {
        private final long handle;

        public FreeHandleTask(long handle) {
            this.handle = handle;
        }

        @Override // java.lang.Runnable
        public void run() {
            // Zero is the no-handle value; there is nothing to free, so the task returns at once.
            if (this.handle == 0) {
                return;
            }
            NullCallStatusHandler nullHandler = NullCallStatusHandler.INSTANCE;
            UniffiRustCallStatus status = new UniffiRustCallStatus();
            UniffiLib.UniffiLibInstance.uniffi_livekit_uniffi_fn_free_remoteparticipantregistrydelegate(this.handle, status);
            CallStatusChecker.check(nullHandler, status);
        }
    }
}
