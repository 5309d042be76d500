/*
 * Defines the exception type for data-track errors and the lifter that produces it. ErrorHandler
 * takes a RustBuffer holding an error returned from a native call and hands it to
 * DataTrackExceptionConverter, which rebuilds a DataTrackException. Reason is the only subclass in
 * this file, and its text reason also forms its message.
 */
package io.livekit.uniffi;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public abstract class DataTrackException extends Exception {
    /**
     * This shared lifter instance is what OutgoingDataStreamManagerDelegateImpl passes to
     * rustCallAsync, so errors from that asynchronous call come back as this exception type.
     */
    public static final ErrorHandler Companion = new ErrorHandler(null);

    public DataTrackException(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    private DataTrackException() {
    }

    public static final class Reason extends DataTrackException {

        @NotNull
        private final String reason;

        public Reason(@NotNull String reason) {
            super(null);
            Intrinsics.checkNotNullParameter(reason, "reason");
            this.reason = reason;
        }

        @NotNull
        public final String getReason() {
            return this.reason;
        }

        @Override // java.lang.Throwable
        @NotNull
        public String getMessage() {
            // The message is the reason with "reason=" in front of it, so a reason of "closed"
            // gives the message "reason=closed".
            return "reason=" + this.reason;
        }
    }

    public static final class ErrorHandler implements ErrorLifter<DataTrackException> {
        public ErrorHandler(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private ErrorHandler() {
        }

        @Override // io.livekit.uniffi.ErrorLifter
        @NotNull
        public DataTrackException lift(@NotNull RustBuffer.ByValue error_buf) {
            Intrinsics.checkNotNullParameter(error_buf, "error_buf");
            return DataTrackExceptionConverter.INSTANCE.fromBuffer(error_buf);
        }
    }
}
