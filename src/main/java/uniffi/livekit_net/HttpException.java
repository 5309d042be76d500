/*
 * Defines the checked exceptions for failed HTTP calls as five final variants. Two carry no data,
 * two carry a string and one carries a status. The Companion field is the ErrorLifter that turns a
 * native error buffer into one of these variants by way of ErrorConverter.
 */
package uniffi.livekit_net;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;


public abstract class HttpException extends Exception {
    public static final ErrorLifter Companion = new ErrorLifter(null);

    /**
     * This marker overload lets the nested variants reach the private constructor. The argument is
     * ignored.
     */
    public HttpException(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    private HttpException() {
    }

    public static final class Cancelled extends HttpException {
        public Cancelled() {
            super(null);
        }

        @Override
        public String getMessage() {
            // Returns an empty message rather than null; Unspecified does the same.
            return "";
        }
    }

    public static final class Unspecified extends HttpException {
        public Unspecified() {
            super(null);
        }

        @Override
        public String getMessage() {
            return "";
        }
    }

    public static final class Reason extends HttpException {
        private final String value;

        public Reason(String value) {
            super(null);
            Intrinsics.checkNotNullParameter(value, "v1");
            this.value = value;
        }

        public final String value() {
            return this.value;
        }

        @Override
        public String getMessage() {
            return "v1=" + this.value;
        }
    }

    public static final class StatusCode extends HttpException {
        /**
         * Holds the raw 16 bits. getMessage widens them with Short.toUnsignedInt, so a stored -1
         * prints as status=65535.
         */
        private final short status;

        public StatusCode(short status, DefaultConstructorMarker defaultConstructorMarker) {
            this(status);
        }

        private StatusCode(short status) {
            super(null);
            this.status = status;
        }

        public final short status() {
            return this.status;
        }

        @Override
        public String getMessage() {
            return "status=" + Integer.toString(Short.toUnsignedInt(this.status));
        }
    }

    public static final class Failure extends HttpException {
        private final String value;

        public Failure(String value) {
            super(null);
            Intrinsics.checkNotNullParameter(value, "v1");
            this.value = value;
        }

        public final String value() {
            return this.value;
        }

        @Override
        public String getMessage() {
            return "v1=" + this.value;
        }
    }

    public static final class ErrorLifter implements ErrorLiftable {
        public ErrorLifter(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private ErrorLifter() {
        }

        @Override
        public HttpException lift(RustBuffer.ByValue byValue) {
            Intrinsics.checkNotNullParameter(byValue, "error_buf");
            // Delegates to liftAny, which goes through liftError, so the decoding rules are those
            // of ErrorConverter.read.
            return (HttpException) ErrorConverter.INSTANCE.liftAny(byValue);
        }
    }
}
