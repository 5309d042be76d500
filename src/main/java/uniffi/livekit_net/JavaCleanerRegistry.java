/*
 * Registers cleanup tasks with a java.lang.ref.Cleaner created for this registry. That Cleaner
 * runs each task on its own thread once the object becomes phantom reachable. Each registration
 * comes back wrapped in a CleanableHandle so it can also be run early.
 */
package uniffi.livekit_net;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.Cleaner;

final class JavaCleanerRegistry implements CleanerRegistry {
    private final Cleaner cleaner = Cleaner.create();

    public JavaCleanerRegistry() {
    }

    @Override
    public CleanerRegistry.Cleanable register(Object value, Runnable cleanUpTask) {
        Intrinsics.checkNotNullParameter(value, "value");
        Intrinsics.checkNotNullParameter(cleanUpTask, "cleanUpTask");
        Cleaner.Cleanable register = this.cleaner.register(value, cleanUpTask);
        Intrinsics.checkNotNullExpressionValue(register, "register(...)");
        return new CleanableHandle(register);
    }
}
