/*
 * Wraps a native HTTP client handle and exposes one asynchronous request call. A reference count
 * starts at 1 for the owner, and each request raises it while arguments are lowered and the native
 * call is started. destroy drops the owner's share, and the native handle is freed by the
 * registered FreeHandleTask only once the count reaches zero. The cleaner also runs that task if
 * the object becomes unreachable first.
 */
package uniffi.livekit_net;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.coroutines.Continuation;

import bindings.HttpClientApi;
import bindings.HttpMethod;
import bindings.InternalException;
import bindings.NoHandle;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class HttpClient implements AutoCloseable, HttpClientApi {
    public static final Companion Companion = new Companion(null);
    /**
     * Makes destroy release the owner's reference only once, however many times close or destroy
     * are called.
     */
    private final AtomicBoolean destroyed;
    private final long handle;
    /**
     * Zero means the handle has been released, and request then refuses to start.
     */
    private final AtomicLong refCount;
    private final CleanerRegistry.Cleanable cleanable;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static final AtomicLong getRefCount(HttpClient httpClient) {
        return httpClient.refCount;
    }

    public static final CleanerRegistry.Cleanable getCleanable(HttpClient httpClient) {
        return httpClient.cleanable;
    }

    public HttpClient(NoHandle noHandle, long handle) {
        Intrinsics.checkNotNullParameter(noHandle, "withHandle");
        this.destroyed = new AtomicBoolean(false);
        this.refCount = new AtomicLong(1L);
        this.handle = handle;
        // Registering this object ties the free task to garbage collection. FreeHandleTask
        // captures only the handle, not this, so the registration itself does not keep the client
        // reachable.
        this.cleanable = UniffiLib.INSTANCE.cleaner().register(this, new FreeHandleTask(handle));
    }

    @Override
    public Object request(HttpMethod httpMethod, String url, List headers, byte[] body, Continuation continuation) {
        // Optimistic loop. It reads the count, rejects 0 (destroyed) or Long.MAX_VALUE (would
        // overflow), and otherwise tries compareAndSet to count + 1, retrying if another thread
        // changed it. For example, a count of 1 becomes 2 during the call and drops back to 1
        // afterwards.
        while (true) {
            long count = this.refCount.get();
            if (count != 0) {
                if (count != Long.MAX_VALUE) {
                    if (this.refCount.compareAndSet(count, 1 + count)) {
                        long future;
                        try {
                            // Native code receives a cloned handle rather than this.handle itself,
                            // alongside the lowered method, URL, header list and body.
                            future = UniffiLib.INSTANCE.uniffi_livekit_net_fn_method_httpclient_request(cloneHandle(), HttpMethodConverter.INSTANCE.lowerAny(httpMethod), StringConverter.INSTANCE.lower(url), ListConverter.INSTANCE.lowerIntoRustBuffer(headers), BodyConverter.INSTANCE.lowerIntoRustBuffer(body));
                        } finally {
                            // Releasing in finally keeps the count balanced even if lowering or
                            // the native call throws. If destroy ran meanwhile, this was the last
                            // reference and it frees the handle.
                            if (this.refCount.decrementAndGet() == 0) {
                                CleanerRegistry.Cleanable pendingCleanable = getCleanable(this);
                                if (pendingCleanable != null) {
                                    pendingCleanable.clean();
                                }
                            }
                        }
                        // The reference is already released here. rustCallAsync drives the
                        // returned future with the poll, complete and free functions, decodes
                        // success with RustBufferDecodeFunction and lifts errors through
                        // HttpException.Companion.
                        return RustCallHelpers.rustCallAsync(future, RustFuturePollFunction.INSTANCE, RustFutureCompleteFunction.INSTANCE, RustFutureFreeFunction.INSTANCE, RustBufferDecodeFunction.INSTANCE, HttpException.Companion, continuation);
                    }
                } else {
                    throw new IllegalStateException(getClass().getSimpleName() + " call counter would overflow");
                }
            } else {
                throw new IllegalStateException(getClass().getSimpleName() + " object has already been destroyed");
            }
        }
    }

    @Override
    public synchronized void close() {
        destroy();
    }

    /**
     * Only the first call flips destroyed and drops the owner's reference. Cleaning runs
     * immediately only if no request currently holds a reference.
     */
    public void destroy() {
        if (this.destroyed.compareAndSet(false, true) && this.refCount.decrementAndGet() == 0) {
            CleanerRegistry.Cleanable cleanable = this.cleanable;
            if (cleanable != null) {
                cleanable.clean();
            }
        }
    }

    private static final class FreeHandleTask implements Runnable {
        private final long handle;

        public FreeHandleTask(long handle) {
            this.handle = handle;
        }

        @Override
        public void run() {
            // A zero handle has no native object behind it, so no free call is made.
            if (this.handle == 0) {
                return;
            }
            CallErrorLifter callErrorLifter = CallErrorLifter.INSTANCE;
            UniffiRustCallStatus status = new UniffiRustCallStatus();
            UniffiLib.INSTANCE.uniffi_livekit_net_fn_free_httpclient(this.handle, status);
            RustCallHelpers.checkCallStatus(callErrorLifter, status);
        }
    }

    /**
     * Requests a new native handle for the same client. A zero handle throws because there is
     * nothing to clone, and a failed status becomes an exception through checkCallStatus with
     * CallErrorLifter.
     */
    public final long cloneHandle() {
        if (this.handle == 0) {
            throw new InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        CallErrorLifter callErrorLifter = CallErrorLifter.INSTANCE;
        UniffiRustCallStatus status = new UniffiRustCallStatus();
        long cloned = UniffiLib.INSTANCE.uniffi_livekit_net_fn_clone_httpclient(this.handle, status);
        RustCallHelpers.checkCallStatus(callErrorLifter, status);
        return cloned;
    }
}
