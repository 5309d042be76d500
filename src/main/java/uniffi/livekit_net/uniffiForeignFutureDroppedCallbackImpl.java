package uniffi.livekit_net;

import Y2.u0_2;

public final class uniffiForeignFutureDroppedCallbackImpl implements UniffiForeignFutureDroppedCallback {
    public static final uniffiForeignFutureDroppedCallbackImpl INSTANCE = new uniffiForeignFutureDroppedCallbackImpl();

    private uniffiForeignFutureDroppedCallbackImpl() {
    }

    /**
     * data is the key under which the job is stored in futureMap. The job is cancelled only when
     * g0 returns false.
     */
    @Override
    public void callback(long data) {
        u0_2 job = (u0_2) RustCallHelpers.futureMap().get(data);
        if (!job.g0()) {
            u0_2.a_2.a(job, null, 1, null);
        }
    }
}
