/*
 * Java form of a suspend method: a value, or COROUTINE_SUSPENDED and a later resume.
 */
package io.livekit.uniffi;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface OutgoingDataStreamManagerDelegate {
    /** Suspends until native code has taken the packets. */
    Object onPacketsAvailable(List packets, Continuation continuation);
}
