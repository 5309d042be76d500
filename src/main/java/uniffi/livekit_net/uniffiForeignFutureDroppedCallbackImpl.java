/*
 * Called by native code when it drops a future. The data value keys a Job in the shared future
 * map, and that Job is cancelled unless it has already completed.
 */
package uniffi.livekit_net;

import kotlinx.coroutines.Job;

public final class uniffiForeignFutureDroppedCallbackImpl implements UniffiForeignFutureDroppedCallback {
    public static final uniffiForeignFutureDroppedCallbackImpl INSTANCE = new uniffiForeignFutureDroppedCallbackImpl();

    private uniffiForeignFutureDroppedCallbackImpl() {
    }

    @Override
    public void callback(long data) {
        Job job = (Job) RustCallHelpers.futureMap().get(data);
        if (!job.isCompleted()) {
            job.cancel(null);
        }
    }
}
