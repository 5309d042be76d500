/*
 * Tests the HTTP client over the native core against a real local HttpServer. It also tests the
 * converters that carry errors, records and unsigned numbers across the boundary, and the
 * WsConnection callbacks that the core calls through a handle map. Suspend functions are called
 * through BuildersKt.runBlocking, which waits for the result or rethrows the failure.
 * livekit_stub_ws reports each callback's outcome in the status object and writes any returned
 * value into the value buffer.
 */
package uniffi.livekit_net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bindings.HandleRef;
import bindings.HttpMethod;
import bindings.HttpResult;
import bindings.NoHandle;
import bindings.SingleField;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;

/** HttpClient over the native core, the converters and the WsConnection callbacks. */
public class NetTest {
    interface Core extends Library {
        Core INSTANCE = Native.load("livekit_uniffi", Core.class);

        long livekit_stub_object(int kind);

        int livekit_stub_frees(long handle);

        int livekit_stub_ws(int method, long handle, RustBuffer.ByValue frame, UniffiRustCallStatus status, RustBuffer value);
    }

    /**
     * Sends a POST with the header "X-Test: 1" and the body "hi", blocking until the suspend call
     * resumes; the HttpResult comes back as the result, or the failure is thrown.
     */
    private static Object request(HttpClient client, String url) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
            client.request(HttpMethod.POST, url, List.of("X-Test: 1"), "hi".getBytes(StandardCharsets.UTF_8), continuation));
    }

    @Test
    public void requestReturnsTheServersAnswerOrAnHttpException() throws Exception {
        // Port 0 lets the system pick a free port, which is read back with getAddress().getPort();
        // the handler echoes the body, the method and the X-Test header, so one answer shows that
        // all three arrived.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = ("got:" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                + " " + exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test")).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Echo", "yes");
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        long handle = Core.INSTANCE.livekit_stub_object(8);
        HttpClient client = new HttpClient(NoHandle.INSTANCE, handle);
        try {
            HttpResult result = (HttpResult) request(client, "http://127.0.0.1:" + server.getAddress().getPort() + "/echo");
            assertEquals(201, result.status());
            // The JDK server normalizes header names to a leading capital with the rest in lower
            // case, so X-Echo arrives as "X-echo".
            assertTrue(result.headers().toString(), result.headers().contains("X-echo: yes"));
            assertEquals("got:hi POST 1", new String(result.body(), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
        int closed;
        // A socket bound to port 0 and then closed leaves a port with nothing listening, so the
        // request fails to connect and comes back as HttpException.Failure.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        try {
            request(client, "http://127.0.0.1:" + closed + "/");
            fail();
        } catch (HttpException.Failure refused) {
            assertTrue(refused.getMessage().startsWith("v1="));
        }
        // destroy frees the core object once; after that, the wrapper throws IllegalStateException
        // instead of making the request.
        client.destroy();
        assertEquals(1, Core.INSTANCE.livekit_stub_frees(handle));
        try {
            request(client, "http://127.0.0.1/");
            fail();
        } catch (IllegalStateException destroyed) {
            assertEquals("HttpClient object has already been destroyed", destroyed.getMessage());
        }
    }

    @Test
    public void errorConverterRoundTripsEachVariantAndRefusesUnknownTags() {
        // (short) 40000 is stored as 40000 − 65536 = −25536, yet the message reads "status=40000",
        // so the value is treated as unsigned.
        HttpException[] errors = {new HttpException.Cancelled(), new HttpException.Reason("bad url"),
            new HttpException.StatusCode((short) 40000, null), new HttpException.Unspecified(), new HttpException.Failure("reset")};
        for (HttpException error : errors) {
            HttpException back = ErrorConverter.INSTANCE.liftError(ErrorConverter.INSTANCE.lowerError(error));
            assertSame(error.getClass(), back.getClass());
            assertEquals(error.getMessage(), back.getMessage());
        }
        assertEquals("status=40000", errors[2].getMessage());
        try {
            // Tag 6 is not a tag the converter knows, so read refuses it with a RuntimeException.
            ErrorConverter.INSTANCE.read(ByteBuffer.allocate(4).putInt(6).flip());
            fail();
        } catch (RuntimeException expected) {
            assertEquals("invalid error enum value, something is very wrong!!", expected.getMessage());
        }
    }

    @Test
    public void recordsAndUnsignedValuesRoundTrip() {
        // 65535 fits an unsigned 16-bit status; as a Java short it is −1, so the check converts it
        // back with toUnsignedInt.
        HttpResult result = new HttpResult((short) 65535, List.of("A: b"), new byte[] {1, 2}, null);
        HttpResult back = HttpResultConverter.INSTANCE.liftRecord(HttpResultConverter.INSTANCE.lowerRecord(result));
        assertEquals(65535, Short.toUnsignedInt(back.status()));
        assertEquals(List.of("A: b"), back.headers());
        assertArrayEquals(new byte[] {1, 2}, back.body());
        HandleRef mine = new HandleRef() {};
        // An anonymous HandleRef comes back as the same instance, while a BorrowedHandle only has
        // to come back equal.
        assertSame(mine, SingleFieldConverter.INSTANCE.liftRecord(SingleFieldConverter.INSTANCE.lowerRecord(new SingleField(mine))).handle());
        BorrowedHandle borrowed = new BorrowedHandle(NoHandle.INSTANCE, 42);
        assertEquals(borrowed, SingleFieldConverter.INSTANCE.liftRecord(SingleFieldConverter.INSTANCE.lowerRecord(new SingleField(borrowed))).handle());
        assertEquals(new OwnedHandle(NoHandle.INSTANCE, 8), ObjectHandleConverter.INSTANCE.liftHandle(8));
        // The 10 bytes hold an 8-byte ULong followed by a 2-byte UShort; −1L is written as all
        // ones and read back as 2^64 − 1.
        ByteBuffer bytes = ByteBuffer.allocate(10);
        ULongConverter.INSTANCE.write(-1L, bytes);
        UShortConverter.INSTANCE.write((short) 40000, bytes);
        bytes.flip();
        assertEquals("18446744073709551615", Long.toUnsignedString((Long) ULongConverter.INSTANCE.read(bytes)));
        assertEquals(40000, Short.toUnsignedInt((Short) UShortConverter.INSTANCE.read(bytes)));
    }

    /**
     * Throws any Throwable without the compiler asking for it to be declared: T is inferred as
     * RuntimeException at the call, and after erasure the cast checks nothing. The return type
     * lets the call site be written as throw sneaky(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable error) throws T {
        throw (T) error;
    }

    @Test
    public void wsConnectionCallbacksReachTheMappedObjectAndCompleteOnce() {
        List<String> frames = new ArrayList<>();
        // The anonymous connection goes into HandleMapConverter's map, and livekit_stub_ws calls
        // send (0), recv (1) and closeConnection (2) on it by handle, returning 1 for each call
        // here. The status and value objects are reused and rewritten by each call.
        long handle = HandleMapConverter.INSTANCE.handleMap().insert(new WsConnection() {
            @Override
            public Object send(byte[] frame, Continuation<? super Unit> continuation) {
                if (frame.length == 0) throw sneaky(new HttpException.Reason("empty frame"));
                frames.add(new String(frame, StandardCharsets.UTF_8));
                return Unit.INSTANCE;
            }

            @Override
            public Object recv(Continuation<? super byte[]> continuation) {
                // Returning a value without suspending completes the call at once, so the core
                // gets "pong" in the value buffer without waiting.
                return "pong".getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public Object closeConnection(Continuation<? super Unit> continuation) {
                throw new IllegalStateException("already closed");
            }
        });
        UniffiRustCallStatus status = new UniffiRustCallStatus();
        RustBuffer value = new RustBuffer();
        assertEquals(1, Core.INSTANCE.livekit_stub_ws(0, handle, ByteArrayConverter.INSTANCE.lowerIntoRustBuffer("ping".getBytes(StandardCharsets.UTF_8)), status, value));
        assertEquals(0, status.code);
        assertEquals(List.of("ping"), frames);
        assertEquals(1, Core.INSTANCE.livekit_stub_ws(1, handle, new RustBuffer.ByValue(), status, value));
        assertEquals("pong", new String(BodyConverter.INSTANCE.read(ByteBuffer.wrap(value.data.getByteArray(0, (int) value.len))), StandardCharsets.UTF_8));
        // An HttpException thrown from send comes back as status 1 with the error lowered by
        // ErrorConverter, while the plain exception from closeConnection comes back as status 2
        // with its toString as raw UTF-8 text.
        assertEquals(1, Core.INSTANCE.livekit_stub_ws(0, handle, ByteArrayConverter.INSTANCE.lowerIntoRustBuffer(new byte[0]), status, value));
        assertEquals(1, status.code);
        assertEquals("v1=empty frame", ErrorConverter.INSTANCE.liftError(status.error_buf).getMessage());
        assertEquals(1, Core.INSTANCE.livekit_stub_ws(2, handle, new RustBuffer.ByValue(), status, value));
        assertEquals(2, status.code);
        assertEquals("java.lang.IllegalStateException: already closed",
            new String(status.error_buf.data.getByteArray(0, (int) status.error_buf.len), StandardCharsets.UTF_8));
        // BodyConverter reads a single 0 byte as no body and gives null.
        assertNull(BodyConverter.INSTANCE.read(ByteBuffer.wrap(new byte[] {0})));
    }
}
