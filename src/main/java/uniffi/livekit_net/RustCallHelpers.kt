/*
 * Turns the status that native calls fill in into Kotlin exceptions, and drives native futures
 * from coroutines. rustCallAsync suspends once per poll and stores each continuation in a
 * HandleMap, under a handle that travels as callback data. Once the future is ready, it completes,
 * checks and frees it. RustBuffer's alloc and free share checkCallStatus.
 */
package uniffi.livekit_net

import bindings.HandleMap
import bindings.InternalException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** Checks the status of native calls, and awaits native futures. */
object RustCallHelpers {
    private val continuations = HandleMap()
    private val futures = HandleMap()

    /** The continuations of polled native futures, by the handle native code calls back with. */
    @JvmStatic
    fun continuationMap(): HandleMap = continuations

    /** The jobs of foreign futures that native code awaits, by the handle it may drop them with. */
    @JvmStatic
    fun futureMap(): HandleMap = futures

    /** Throws what a failed call reports: its error (status 1) or an InternalException (2). */
    @JvmStatic
    fun checkCallStatus(errorHandler: ErrorLiftable, status: UniffiRustCallStatus) {
        when (status.code.toInt()) {
            0 -> return
            // The error buffer goes to the lifter, which decides how to read it.
            1 -> throw errorHandler.lift(status.error_buf)
            2 -> throw InternalException(
                if (status.error_buf.len > 0) {
                    // The message is decoded first, and only then does also free the buffer.
                    String(status.error_buf.data.getByteArray(0, status.error_buf.len.toInt()), Charsets.UTF_8)
                        .also { UniffiLib.INSTANCE.ffi_livekit_net_rustbuffer_free(status.error_buf, UniffiRustCallStatus()) }
                } else "Rust panic"
            )
            else -> throw InternalException("Unknown rust call status: ${status.code}")
        }
    }

    /** Polls the future until it is ready, completes it, frees it, and lifts its result. */
    @JvmStatic
    suspend fun <F, T> rustCallAsync(
        rustFuture: Long,
        pollFunc: (Long, UniffiRustFutureContinuationCallback, Long) -> Unit,
        completeFunc: (Long, UniffiRustCallStatus) -> F,
        freeFunc: (Long) -> Unit,
        liftFunc: (F) -> T,
        errorHandler: ErrorLiftable,
    ): T {
        try {
            do {
                // Each poll stores a fresh continuation; the loop repeats while the callback
                // resumes with a nonzero byte, and 0 means ready.
                val pollResult = suspendCancellableCoroutine<Byte> { continuation ->
                    pollFunc(rustFuture, uniffiRustFutureContinuationCallbackImpl.INSTANCE, continuations.insert(continuation))
                }
            } while (pollResult != 0.toByte())
            val status = UniffiRustCallStatus()
            val result = completeFunc(rustFuture, status)
            checkCallStatus(errorHandler, status)
            return liftFunc(result)
        } finally {
            // Runs on success, error and cancellation alike, so the native future is freed on
            // every exit from this call.
            freeFunc(rustFuture)
        }
    }
}
