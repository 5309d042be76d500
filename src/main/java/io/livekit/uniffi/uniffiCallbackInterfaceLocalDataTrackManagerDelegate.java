/*
 * Routes native callbacks to Java LocalDataTrackManagerDelegate objects. The static initializer
 * builds a four-entry function table, and register passes it to the native library. The
 * signal-request and packets-available callbacks look up the delegate by handle in
 * ObjectHandleConverter's handle map and run a task that lifts the buffer argument and calls the
 * delegate. An Exception from that task becomes code 2 in the call status, with the stack trace as
 * a lowered string. The clone and free entries duplicate and drop handles in the same map.
 */
package io.livekit.uniffi;

import bindings.HandleMapException;
import com.sun.jna.Pointer;
import kotlin.ExceptionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class uniffiCallbackInterfaceLocalDataTrackManagerDelegate {
    public static final uniffiCallbackInterfaceLocalDataTrackManagerDelegate instance;
    /**
     * Kept in a static field so the table and its callback objects stay reachable while the class
     * is loaded. Its entries are passed by position, so their order decides which slot each
     * callback fills.
     */
    private static UniffiVTableCallbackInterfaceLocalDataTrackManagerDelegate.UniffiByValue vtable;

    private uniffiCallbackInterfaceLocalDataTrackManagerDelegate() {}

    static {
        uniffiCallbackInterfaceLocalDataTrackManagerDelegate callbackInterface = new uniffiCallbackInterfaceLocalDataTrackManagerDelegate();
        instance = callbackInterface;
        // Function table registered with the native library
        vtable = new UniffiVTableCallbackInterfaceLocalDataTrackManagerDelegate.UniffiByValue(
                    uniffiFree.INSTANCE,
                    uniffiClone.INSTANCE,
                    onSignalRequest.INSTANCE,
                    onPacketsAvailable.INSTANCE
                );
    }

    /**
     * Hands the prebuilt table to the native library. A null lib throws before the native call is
     * made.
     */
    public final void register(UniffiLib uniffiLib) {
        Intrinsics.checkNotNullParameter(uniffiLib, "lib");
        uniffiLib.uniffi_livekit_uniffi_fn_init_callback_vtable_localdatatrackmanagerdelegate(vtable);
    }

    /**
     * Singleton for the packets-available slot, which receives one buffer of packets.
     */
    public static final class onPacketsAvailable implements UniffiCallbackInterfaceLocalDataTrackManagerDelegateMethod1 {
        public static final onPacketsAvailable INSTANCE = new onPacketsAvailable();

        private onPacketsAvailable() {}

        @Override // io.livekit.uniffi.UniffiCallbackInterfaceLocalDataTrackManagerDelegateMethod1
        public void callback(
            long uniffiHandle,
            RustBuffer.ByValue packets,
            Pointer uniffiOutReturn,
            UniffiRustCallStatus uniffiCallStatus
        ) throws HandleMapException {
            // These checks run outside the try, so a null argument throws out of callback instead
            // of setting the call status.
            Intrinsics.checkNotNullParameter(packets, "packets");
            Intrinsics.checkNotNullParameter(uniffiOutReturn, "uniffiOutReturn");
            Intrinsics.checkNotNullParameter(uniffiCallStatus, "uniffiCallStatus");
            // The delegate comes from ObjectHandleConverter's map. The lookup is outside the try,
            // so a HandleMapException from it propagates out of callback.
            LocalDataTrackManagerDelegate localDataTrackManagerDelegate = (LocalDataTrackManagerDelegate) ObjectHandleConverter.INSTANCE.getHandleMap().get(uniffiHandle);
            PacketsAvailableTask task = new PacketsAvailableTask(localDataTrackManagerDelegate, packets);
            PacketsAvailableNoOpHandler noOpHandler = PacketsAvailableNoOpHandler.instance;
            // Only Exception subclasses are caught below. An Error thrown by the task escapes
            // callback without touching the status.
            try {
                // task.invoke() lifts the packet list, calls onPacketsAvailable and yields Unit,
                // which the no-op handler only null-checks.
                noOpHandler.invoke(task.invoke());
            } catch (Exception e) {
                // Unexpected failure: hand the stack trace back to the native caller
                String str = "";
                try {
                    // If formatting the trace fails, str keeps its initial value and the error is
                    // still reported.
                    str = ExceptionsKt.stackTraceToString(e);
                } catch (Throwable unused) {
                }
                // The status fields are written only when the task throws an Exception.
                uniffiCallStatus.code = 2;
                uniffiCallStatus.error_buf = FfiConverterString.INSTANCE.lower(str);
            }
        }
    }

    /**
     * Singleton for the signal-request slot; the request arrives as a buffer that the task lifts
     * to a byte array.
     */
    public static final class onSignalRequest implements UniffiCallbackInterfaceLocalDataTrackManagerDelegateMethod0 {
        public static final onSignalRequest INSTANCE = new onSignalRequest();

        private onSignalRequest() {}

        @Override // io.livekit.uniffi.UniffiCallbackInterfaceLocalDataTrackManagerDelegateMethod0
        public void callback(
            long uniffiHandle,
            RustBuffer.ByValue request,
            Pointer uniffiOutReturn,
            UniffiRustCallStatus uniffiCallStatus
        ) throws HandleMapException {
            Intrinsics.checkNotNullParameter(request, "request");
            Intrinsics.checkNotNullParameter(uniffiOutReturn, "uniffiOutReturn");
            Intrinsics.checkNotNullParameter(uniffiCallStatus, "uniffiCallStatus");
            // Looked up outside the try, so a failing lookup is not turned into a call status.
            LocalDataTrackManagerDelegate localDataTrackManagerDelegate = (LocalDataTrackManagerDelegate) ObjectHandleConverter.INSTANCE.getHandleMap().get(uniffiHandle);
            SignalRequestTask task = new SignalRequestTask(localDataTrackManagerDelegate, request);
            SignalRequestNoOpHandler noOpHandler = SignalRequestNoOpHandler.instance;
            try {
                // Runs SignalRequestTask. An Exception from lifting or from onSignalRequest falls
                // into the catch.
                noOpHandler.invoke(task.invoke());
            } catch (Exception e) {
                String str = "";
                try {
                    // If formatting the trace fails, str keeps its initial value.
                    str = ExceptionsKt.stackTraceToString(e);
                } catch (Throwable unused) {
                }
                // Code 2 and the lowered trace are set only on this failure path.
                uniffiCallStatus.code = 2;
                uniffiCallStatus.error_buf = FfiConverterString.INSTANCE.lower(str);
            }
        }
    }

    /**
     * Clone slot: returns the new handle from cloneHandle on the shared map. A HandleMapException
     * is thrown out of callback, since there is no status to fill.
     */
    public static final class uniffiClone implements UniffiCallbackInterfaceClone {
        public static final uniffiClone INSTANCE = new uniffiClone();

        private uniffiClone() {}

        @Override // io.livekit.uniffi.UniffiCallbackInterfaceClone
        public long callback(long uniffiHandle) throws HandleMapException {
            return ObjectHandleConverter.INSTANCE.getHandleMap().cloneHandle(uniffiHandle);
        }
    }

    /**
     * Free slot: drops the handle's entry from the map the two delegate callbacks read. It
     * declares no exception and has no status to report.
     */
    public static final class uniffiFree implements UniffiCallbackInterfaceFree {
        public static final uniffiFree INSTANCE = new uniffiFree();

        private uniffiFree() {}

        @Override // io.livekit.uniffi.UniffiCallbackInterfaceFree
        public void callback(long uniffiHandle) {
            ObjectHandleConverter.INSTANCE.getHandleMap().remove(uniffiHandle);
        }
    }
}
