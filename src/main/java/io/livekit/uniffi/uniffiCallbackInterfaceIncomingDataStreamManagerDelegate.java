/*
 * Routes native callbacks to Java IncomingDataStreamManagerDelegate objects. The static
 * initializer builds one function table from five singleton callbacks, and register hands that
 * table to the native library. Each stream callback checks its arguments for null, looks up the
 * delegate by handle in the converter's handle map, and runs a task that lifts the arguments and
 * calls the delegate. An Exception from that task is reported back through the call status as code
 * 2, with the stack trace as a lowered string. The clone and free entries copy and drop handles in
 * that same map, which all five callbacks share.
 */
package io.livekit.uniffi;

import bindings.HandleMapException;
import bindings.IncomingDataStreamManagerDelegate;
import com.sun.jna.Pointer;
import kotlin.ExceptionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class uniffiCallbackInterfaceIncomingDataStreamManagerDelegate {
    public static final uniffiCallbackInterfaceIncomingDataStreamManagerDelegate instance;
    /**
     * Kept in a static field so the table and the callback objects it references stay reachable
     * while the class is loaded. Its entries are passed to the constructor by position, so their
     * order decides which slot each callback fills.
     */
    private static UniffiVTableCallbackInterfaceIncomingDataStreamManagerDelegate.UniffiByValue vtable;

    private uniffiCallbackInterfaceIncomingDataStreamManagerDelegate() {}

    static {
        uniffiCallbackInterfaceIncomingDataStreamManagerDelegate callbackInterface = new uniffiCallbackInterfaceIncomingDataStreamManagerDelegate();
        instance = callbackInterface;
        // Function table registered with the native library
        vtable = new UniffiVTableCallbackInterfaceIncomingDataStreamManagerDelegate.UniffiByValue(
                    uniffiFree.INSTANCE,
                    uniffiClone.INSTANCE,
                    onByteStreamOpened.INSTANCE,
                    onTextStreamOpened.INSTANCE,
                    onStreamClosed.INSTANCE
                );
    }

    /**
     * Passes the table built in the static initializer to the native library. A null lib throws
     * before the native call is made.
     */
    public final void register(UniffiLib uniffiLib) {
        Intrinsics.checkNotNullParameter(uniffiLib, "lib");
        uniffiLib.uniffi_livekit_uniffi_fn_init_callback_vtable_incomingdatastreammanagerdelegate(vtable);
    }

    /**
     * Singleton that fills the byte-stream-opened slot of the table; here the stream id arrives as
     * a raw long.
     */
    public static final class onByteStreamOpened implements UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod0 {
        public static final onByteStreamOpened INSTANCE = new onByteStreamOpened();

        private onByteStreamOpened() {}

        @Override // io.livekit.uniffi.UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod0
        public void callback(
            long uniffiHandle,
            long streamId,
            RustBuffer.ByValue identity,
            Pointer uniffiOutReturn,
            UniffiRustCallStatus uniffiCallStatus
        ) throws HandleMapException {
            // These checks run outside the try, so a null argument throws out of callback instead
            // of being reported through uniffiCallStatus.
            Intrinsics.checkNotNullParameter(identity, "identity");
            Intrinsics.checkNotNullParameter(uniffiOutReturn, "uniffiOutReturn");
            Intrinsics.checkNotNullParameter(uniffiCallStatus, "uniffiCallStatus");
            // The lookup is also outside the try, so a HandleMapException from it propagates out
            // of callback rather than setting the call status.
            IncomingDataStreamManagerDelegate incomingDataStreamManagerDelegate = (IncomingDataStreamManagerDelegate) IncomingDataStreamManagerDelegateConverter.INSTANCE.getHandleMap().get(uniffiHandle);
            ByteStreamOpenedTask task = new ByteStreamOpenedTask(incomingDataStreamManagerDelegate, streamId, identity);
            ByteStreamOpenedNoOpHandler noOpHandler = ByteStreamOpenedNoOpHandler.instance;
            // Only Exception subclasses are caught below. An Error thrown while the task runs
            // escapes callback and leaves the call status untouched.
            try {
                // task.invoke() lifts the arguments, calls the delegate and yields Unit, which the
                // no-op handler only null-checks. A failure in either the lift or the delegate
                // lands in the catch.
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
                // The status fields are written only on this path; a successful call leaves them
                // as the native side passed them in.
                uniffiCallStatus.code = 2;
                uniffiCallStatus.error_buf = FfiConverterString.INSTANCE.lower(str);
            }
        }
    }

    /**
     * Singleton for the stream-closed slot. Unlike the two opened callbacks, its stream id arrives
     * as a buffer and is null-checked along with the identity.
     */
    public static final class onStreamClosed implements UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod2 {
        public static final onStreamClosed INSTANCE = new onStreamClosed();

        private onStreamClosed() {}

        @Override // io.livekit.uniffi.UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod2
        public void callback(
            long uniffiHandle,
            RustBuffer.ByValue streamId,
            RustBuffer.ByValue identity,
            Pointer uniffiOutReturn,
            UniffiRustCallStatus uniffiCallStatus
        ) throws HandleMapException {
            Intrinsics.checkNotNullParameter(streamId, "streamId");
            Intrinsics.checkNotNullParameter(identity, "identity");
            Intrinsics.checkNotNullParameter(uniffiOutReturn, "uniffiOutReturn");
            Intrinsics.checkNotNullParameter(uniffiCallStatus, "uniffiCallStatus");
            // Looked up outside the try, so a failing lookup is not turned into a call status.
            IncomingDataStreamManagerDelegate incomingDataStreamManagerDelegate = (IncomingDataStreamManagerDelegate) IncomingDataStreamManagerDelegateConverter.INSTANCE.getHandleMap().get(uniffiHandle);
            StreamClosedTask task = new StreamClosedTask(incomingDataStreamManagerDelegate, streamId, identity);
            StreamClosedNoOpHandler noOpHandler = StreamClosedNoOpHandler.instance;
            try {
                // Runs StreamClosedTask, which lifts both buffers and calls onStreamClosed. Any
                // Exception from that work is caught below.
                noOpHandler.invoke(task.invoke());
            } catch (Exception e) {
                String str = "";
                try {
                    // If formatting the trace fails, str keeps its initial value.
                    str = ExceptionsKt.stackTraceToString(e);
                } catch (Throwable unused) {
                }
                // Code 2 and the lowered trace are set only when the task throws an Exception.
                uniffiCallStatus.code = 2;
                uniffiCallStatus.error_buf = FfiConverterString.INSTANCE.lower(str);
            }
        }
    }

    /**
     * Singleton for the text-stream-opened slot. The stream id arrives as a raw long, and only the
     * identity buffer is null-checked.
     */
    public static final class onTextStreamOpened implements UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod1 {
        public static final onTextStreamOpened INSTANCE = new onTextStreamOpened();

        private onTextStreamOpened() {}

        @Override // io.livekit.uniffi.UniffiCallbackInterfaceIncomingDataStreamManagerDelegateMethod1
        public void callback(
            long uniffiHandle,
            long streamId,
            RustBuffer.ByValue identity,
            Pointer uniffiOutReturn,
            UniffiRustCallStatus uniffiCallStatus
        ) throws HandleMapException {
            Intrinsics.checkNotNullParameter(identity, "identity");
            Intrinsics.checkNotNullParameter(uniffiOutReturn, "uniffiOutReturn");
            Intrinsics.checkNotNullParameter(uniffiCallStatus, "uniffiCallStatus");
            // Looked up outside the try, so a failing lookup is not turned into a call status.
            IncomingDataStreamManagerDelegate incomingDataStreamManagerDelegate = (IncomingDataStreamManagerDelegate) IncomingDataStreamManagerDelegateConverter.INSTANCE.getHandleMap().get(uniffiHandle);
            TextStreamOpenedTask task = new TextStreamOpenedTask(incomingDataStreamManagerDelegate, streamId, identity);
            TextStreamOpenedNoOpHandler noOpHandler = TextStreamOpenedNoOpHandler.instance;
            try {
                // Runs TextStreamOpenedTask. An Exception from lifting or from the delegate falls
                // into the catch.
                noOpHandler.invoke(task.invoke());
            } catch (Exception e) {
                String str = "";
                try {
                    // If formatting the trace fails, str keeps its initial value.
                    str = ExceptionsKt.stackTraceToString(e);
                } catch (Throwable unused) {
                }
                // The status is written only on this failure path.
                uniffiCallStatus.code = 2;
                uniffiCallStatus.error_buf = FfiConverterString.INSTANCE.lower(str);
            }
        }
    }

    /**
     * Clone slot: returns the new handle produced by cloneHandle on the shared map. A
     * HandleMapException is thrown out of callback, since there is no call status here to fill.
     */
    public static final class uniffiClone implements UniffiCallbackInterfaceClone {
        public static final uniffiClone INSTANCE = new uniffiClone();

        private uniffiClone() {}

        @Override // io.livekit.uniffi.UniffiCallbackInterfaceClone
        public long callback(long uniffiHandle) throws HandleMapException {
            return IncomingDataStreamManagerDelegateConverter.INSTANCE.getHandleMap().cloneHandle(uniffiHandle);
        }
    }

    /**
     * Free slot: drops the handle's entry from the same map the stream callbacks read. It declares
     * no exception and has no status to report.
     */
    public static final class uniffiFree implements UniffiCallbackInterfaceFree {
        public static final uniffiFree INSTANCE = new uniffiFree();

        private uniffiFree() {}

        @Override // io.livekit.uniffi.UniffiCallbackInterfaceFree
        public void callback(long uniffiHandle) {
            IncomingDataStreamManagerDelegateConverter.INSTANCE.getHandleMap().remove(uniffiHandle);
        }
    }
}
