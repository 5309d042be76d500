/*
 * Turns native call statuses into exceptions and awaits native futures: each poll suspends, files
 * its continuation in continuationMap, and ContinuationCallback resumes it when native code calls
 * back with that handle.
 */
package io.livekit.uniffi

import bindings.HandleMap
import bindings.InternalException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** Checks the status of native calls, and awaits native futures. */
object CallStatusChecker {
    /** The continuations of polled futures, by the handle native code calls back with. */
    internal val continuationMap = HandleMap()

    /** Throws what a failed call reports: its error (status 1) or an InternalException (2). */
    @JvmStatic
    fun check(errorHandler: ErrorLifter<*>, status: UniffiRustCallStatus) {
        when (status.code.toInt()) {
            0 -> return
            1 -> throw errorHandler.lift(status.error_buf)
            // With an empty error buffer the message is "Rust panic".
            2 -> throw InternalException(
                if (status.error_buf.len > 0) FfiConverterString.INSTANCE.lift(status.error_buf) else "Rust panic"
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
        errorHandler: ErrorLifter<*>,
    ): T {
        try {
            do {
                // Each round files a fresh handle; a callback result of 1 polls again and 0 ends
                // the loop, e.g. handles 1 then 3 over two rounds when nothing else polls.
                val pollResult = suspendCancellableCoroutine<Byte> { continuation ->
                    pollFunc(rustFuture, ContinuationCallback, continuationMap.insert(continuation))
                }
            } while (pollResult != 0.toByte())
            val status = UniffiRustCallStatus()
            val result = completeFunc(rustFuture, status)
            // Checked before lifting, so a failed call throws and its result is never lifted.
            check(errorHandler, status)
            return liftFunc(result)
        } finally {
            // Runs on success, failure and cancellation alike, so the future is freed here in
            // every case.
            freeFunc(rustFuture)
        }
    }

    /** Resumes the continuation that a poll registered, once. */
    internal object ContinuationCallback : UniffiRustFutureContinuationCallback {
        override fun callback(data: Long, pollResult: Byte) {
            // Removing rather than reading makes each handle usable once and keeps the map from
            // growing.
            @Suppress("UNCHECKED_CAST")
            (continuationMap.remove(data) as Continuation<Byte>).resume(pollResult)
        }
    }
}
