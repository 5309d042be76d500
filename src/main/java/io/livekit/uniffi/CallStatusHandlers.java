/*
 * Holds one shared lifter that CallStatusChecker.check throws for status 1, decoding through
 * DataTrackExceptionConverter.
 */
package io.livekit.uniffi;

/** The error handler of calls that fail with a DataTrackException. */
final class CallStatusHandlers {
    static final ErrorHandler errorHandler = new ErrorHandler();

    static final class ErrorHandler implements ErrorLifter<DataTrackException> {
        @Override
        public DataTrackException lift(RustBuffer.ByValue error_buf) {
            return DataTrackExceptionConverter.INSTANCE.fromBuffer(error_buf);
        }
    }
}
