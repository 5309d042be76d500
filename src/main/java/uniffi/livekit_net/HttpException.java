package uniffi.livekit_net;

import C2.E_2;

/**
 * Error variants of native HTTP calls. Their wire tags 1 to 5 are fixed in ErrorConverter.
 */
public abstract class HttpException extends Exception {
    public static final ErrorLifter Companion = new ErrorLifter(null);

    public HttpException(O2.j_2 defaultConstructorMarker) {
        this();
    }

    private HttpException() {
    }

    public static final class Cancelled extends HttpException {
        public Cancelled() {
            super(null);
        }

        /**
         * Cancelled and Unspecified carry no data, so their message is empty.
         */
        @Override
        public String getMessage() {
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

        public Reason(String str) {
            super(null);
            O2.r_2.e(str, "v1");
            this.value = str;
        }

        public final String value() {
            return this.value;
        }

        @Override
        public String getMessage() {
            // The message prefixes the payload with "v1=", e.g. "v1=timeout".
            return "v1=" + this.value;
        }
    }

    public static final class StatusCode extends HttpException {
        private final short status;

        public StatusCode(short s, O2.j_2 defaultConstructorMarker) {
            this(s);
        }

        private StatusCode(short s) {
            super(null);
            this.status = s;
        }

        public final short status() {
            return this.status;
        }

        @Override
        public String getMessage() {
            return "status=" + E_2.g(this.status);
        }
    }

    public static final class Failure extends HttpException {
        private final String value;

        public Failure(String str) {
            super(null);
            O2.r_2.e(str, "v1");
            this.value = str;
        }

        public final String value() {
            return this.value;
        }

        @Override
        public String getMessage() {
            return "v1=" + this.value;
        }
    }

    /**
     * Turns an error buffer into the matching HttpException. rustCallAsync receives it as
     * HttpException.Companion.
     */
    public static final class ErrorLifter implements ErrorLiftable {
        public ErrorLifter(O2.j_2 defaultConstructorMarker) {
            this();
        }

        private ErrorLifter() {
        }

        @Override
        public HttpException lift(RustBuffer.ByValue byValue) {
            O2.r_2.e(byValue, "error_buf");
            return (HttpException) ErrorConverter.INSTANCE.liftAny(byValue);
        }
    }
}
