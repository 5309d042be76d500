/*
 * Tests the Java wrappers of native objects and the callback tables against the native library
 * livekit_uniffi, which is loaded through JNA. Core objects are made with the livekit_stub_* entry
 * points and wrapped with the shared handle provider. Each wrapper is then checked two ways:
 * livekit_stub_last_call shows which call reached the object, and livekit_stub_frees counts how
 * often it was freed. In the other direction, the core calls Java objects stored in a converter's
 * handle map, and a Java exception comes back to the core as call status 2 with the exception
 * text.
 */
package io.livekit.uniffi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bindings.IncomingDataStreamManagerDelegate;
import bindings.InternalException;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;

/** The wrappers of native handles and the callback tables, over the native core. */
public class UniffiTest {
    /** What the test calls in the core, as the core itself would. */
    interface Core extends Library {
        /**
         * JNA binds each method of this interface to the library function of the same name; the
         * library is loaded once, when the interface is first used.
         */
        Core INSTANCE = Native.load("livekit_uniffi", Core.class);

        long livekit_stub_remote_data_track(RustBuffer.ByValue identity, RustBuffer.ByValue info);

        long livekit_stub_registry(RustBuffer.ByValue identities, RustBuffer.ByValue capabilities, int protocol);

        long livekit_stub_object(int kind);

        int livekit_stub_frees(long handle);

        String livekit_stub_last_call(long handle);

        void livekit_stub_incoming(int method, long handle, long streamId, RustBuffer.ByValue first, RustBuffer.ByValue second, UniffiRustCallStatus status);

        void livekit_stub_local(int method, long handle, RustBuffer.ByValue argument, UniffiRustCallStatus status);

        long livekit_stub_handle(int table, int clone, long handle);
    }

    private static final UniffiRuntime.ObjectHandleProvider NATIVE = UniffiRuntime.ObjectHandleProvider.INSTANCE;

    /**
     * Writes each value as a 4-byte big-endian length followed by its UTF-8 bytes, back to back,
     * then copies out only the bytes written: "TR_1" and "chat" give 4+4+4+4 = 16 bytes. All the
     * values together must fit in 256 bytes.
     */
    private static RustBuffer.ByValue strings(String... values) {
        ByteBuffer bytes = ByteBuffer.allocate(256);
        for (String value : values) bytes.putInt(value.length()).put(value.getBytes(StandardCharsets.UTF_8));
        byte[] written = new byte[bytes.position()];
        bytes.flip().get(written);
        return RustBuffer.of(written);
    }

    /**
     * fail throws AssertionError, which is an Error and not an Exception, so it gets past the
     * catch and fails the test when no exception came; a null message skips the text check.
     */
    private static void expect(Class<?> type, String message, Runnable call) {
        try {
            call.run();
            fail("no " + type.getSimpleName());
        } catch (Exception error) {
            assertTrue(error.toString(), type.isInstance(error));
            if (message != null) assertEquals(message, error.getMessage());
        }
    }

    @Test
    public void remoteDataTrackGivesItsInfoAndIdentityAndIsFreedOnce() {
        UniffiLib core = UniffiLib.Companion;
        long handle = Core.INSTANCE.livekit_stub_remote_data_track(FfiConverterString.INSTANCE.lower("alice"), strings("TR_1", "chat"));
        RemoteDataTrack track = new RemoteDataTrack(NATIVE, handle);
        assertEquals(new DataTrackInfo("TR_1", "chat"), track.getInfo());
        assertEquals("alice", track.getPublisherIdentity());
        assertEquals(0, Core.INSTANCE.livekit_stub_frees(handle));
        // destroy frees the core object, and close after it frees nothing more: the count goes
        // from 0 to 1, not 2, and any later call on the wrapper throws IllegalStateException.
        track.destroy();
        track.close();
        assertEquals(1, Core.INSTANCE.livekit_stub_frees(handle));
        expect(IllegalStateException.class, "RemoteDataTrack object has already been destroyed", track::getInfo);
        // A wrapper over handle 0 has no object behind it, so cloning its handle throws
        // NoHandleException.
        expect(UniffiRuntime.NoHandleException.class, null, () -> new RemoteDataTrack(NATIVE, 0).cloneHandle());
        assertSame(core, UniffiLib.UniffiLibInstance);
    }

    @Test
    public void managerAndDelegateCallsReachTheCoreAndItsErrorsAreLifted() {
        List<Object> published = new ArrayList<>();
        RemoteDataTrackManager manager = new RemoteDataTrackManager(new UniffiRuntime.RemoteDataTrackManagerDelegate() {
            @Override public void onSignalRequest(byte[] request) { published.add(request); }

            @Override public void onTrackUnpublished(String sid) { published.add(sid); }

            @Override public void onTrackPublished(RemoteDataTrack track) { published.add(track); }
        }, new options.Options());
        // cloneHandle gives a handle to the same core object, so livekit_stub_last_call on it
        // shows what the manager's calls recorded.
        long handle = manager.cloneHandle();
        manager.handleSfuJoinResponse(new byte[] {1, 2, 3});
        assertEquals("handle_sfu_join_response:7", Core.INSTANCE.livekit_stub_last_call(handle));
        manager.handleSfuParticipantUpdate(new byte[] {1}, "bob");
        assertEquals("handle_sfu_participant_update:5", Core.INSTANCE.livekit_stub_last_call(handle));
        manager.resendSubscriptionUpdates();
        assertEquals("resend_subscription_updates:0", Core.INSTANCE.livekit_stub_last_call(handle));
        // The core refuses an empty message with its error (status 1), lifted as DataTrackException.
        expect(DataTrackException.Reason.class, "reason=empty message", () -> manager.handleSubscriberHandles(new byte[0]));

        // This object is made in the core and wrapped as a delegate handle, so its methods are
        // calls into the core rather than into Java.
        long delegateHandle = Core.INSTANCE.livekit_stub_object(3);
        RemoteDataTrackManagerDelegateHandle delegate = new RemoteDataTrackManagerDelegateHandle(NATIVE, delegateHandle);
        RemoteDataTrack track = new RemoteDataTrack(NATIVE, Core.INSTANCE.livekit_stub_remote_data_track(FfiConverterString.INSTANCE.lower("a"), strings("T", "n")));
        delegate.onTrackPublished(track);
        assertTrue(Core.INSTANCE.livekit_stub_last_call(delegateHandle).startsWith("on_track_published:"));
        delegate.onTrackUnpublished("TR_9");
        assertEquals("on_track_unpublished:4", Core.INSTANCE.livekit_stub_last_call(delegateHandle));
        // A manager keeps the delegate handle it is made with and frees it once when it is freed.
        RemoteDataTrackManager owner = new RemoteDataTrackManager(delegate, new options.Options());
        // Closing the delegate's own wrapper does not free the core object while the manager still
        // holds it; the count stays at 0 until the manager closes.
        delegate.close();
        assertEquals(0, Core.INSTANCE.livekit_stub_frees(delegateHandle));
        owner.close();
        assertEquals(1, Core.INSTANCE.livekit_stub_frees(delegateHandle));

        // The identities buffer holds a count of 2, then each identity as a 4-byte length and one
        // byte: 4+4+1+4+1 = 14 bytes for "a" and "b". The capabilities buffer holds the four ints
        // 0, 2, 1, 2 (16 bytes), from which the core reports 1 and 2 for "b"; 16 is the protocol
        // it reports for "b".
        RemoteParticipantRegistryDelegateHandle registry = new RemoteParticipantRegistryDelegateHandle(NATIVE,
            Core.INSTANCE.livekit_stub_registry(RustBuffer.of(ByteBuffer.allocate(14).putInt(2).putInt(1).put((byte) 'a').putInt(1).put((byte) 'b').array()),
                RustBuffer.of(ByteBuffer.allocate(16).putInt(0).putInt(2).putInt(1).putInt(2).array()), 16));
        assertEquals(List.of("a", "b"), registry.remoteIdentities());
        assertEquals(16, registry.remoteClientProtocol("b"));
        assertEquals(List.of(1, 2), registry.remoteCapabilities("b"));
        // An unexpected failure (status 2) arrives as an InternalException with the core's text.
        expect(InternalException.class, "unknown participant", () -> registry.remoteClientProtocol("zed"));
    }

    @Test
    public void callbackTablesReachTheDelegateTheHandleNamesAndReportFailuresAsStatus2() {
        List<String> calls = new ArrayList<>();
        // The Java delegate goes into the converter's handle map, and the core reaches it only
        // through the returned handle; the same status object is reused and rewritten by each
        // call.
        long handle = IncomingDataStreamManagerDelegateConverter.INSTANCE.getHandleMap().insert(new IncomingDataStreamManagerDelegate() {
            @Override public void onByteStreamOpened(long streamId, String identity) { calls.add("bytes " + Long.toUnsignedString(streamId) + " " + identity); }

            @Override public void onTextStreamOpened(long streamId, String identity) { calls.add("text " + streamId + " " + identity); }

            @Override public void onStreamClosed(String streamId, String identity) { throw new IllegalStateException("closed twice " + streamId); }
        });
        UniffiRustCallStatus status = new UniffiRustCallStatus();
        // Stream id -1 crosses as an unsigned 64-bit value, so the delegate prints 2^64 − 1 =
        // 18446744073709551615; an empty buffer fills the second argument, which only method 2
        // gives a value.
        Core.INSTANCE.livekit_stub_incoming(0, handle, -1L, FfiConverterString.INSTANCE.lower("bob"), new RustBuffer.ByValue(), status);
        Core.INSTANCE.livekit_stub_incoming(1, handle, 7, FfiConverterString.INSTANCE.lower("eve"), new RustBuffer.ByValue(), status);
        assertEquals(0, status.code);
        assertEquals(List.of("bytes 18446744073709551615 bob", "text 7 eve"), calls);
        // Method 2 passes the stream id as a string; the delegate throws, and the core sees code 2
        // with the exception text in error_buf.
        Core.INSTANCE.livekit_stub_incoming(2, handle, 0, FfiConverterString.INSTANCE.lower("s1"), FfiConverterString.INSTANCE.lower("bob"), status);
        assertEquals(2, status.code);
        assertTrue(FfiConverterString.INSTANCE.lift(status.error_buf).contains("closed twice s1"));
        // With clone 1 the core clones the handle in table 0, giving a new handle to the same Java
        // object; with clone 0 it releases that handle, after which the map no longer finds it.
        long clone = Core.INSTANCE.livekit_stub_handle(0, 1, handle);
        assertSame(IncomingDataStreamManagerDelegateConverter.INSTANCE.getHandleMap().get(handle),
            IncomingDataStreamManagerDelegateConverter.INSTANCE.getHandleMap().get(clone));
        Core.INSTANCE.livekit_stub_handle(0, 0, clone);
        expect(bindings.HandleMapException.class, null, () -> IncomingDataStreamManagerDelegateConverter.INSTANCE.getHandleMap().get(clone));

        List<Object> local = new ArrayList<>();
        // Local delegates live in ObjectHandleConverter's map; method 0 sends the bytes "join",
        // and method 1 sends a lowered list of two byte arrays, seen by the delegate as its size,
        // 2.
        long localHandle = ObjectHandleConverter.INSTANCE.getHandleMap().insert(new LocalDataTrackManagerDelegate() {
            @Override public void onSignalRequest(byte[] request) { local.add(new String(request, StandardCharsets.UTF_8)); }

            @Override public void onPacketsAvailable(List packets) { local.add(packets.size()); }
        });
        UniffiRustCallStatus localStatus = new UniffiRustCallStatus();
        Core.INSTANCE.livekit_stub_local(0, localHandle, FfiConverterByteArray.INSTANCE.lower("join".getBytes(StandardCharsets.UTF_8)), localStatus);
        Core.INSTANCE.livekit_stub_local(1, localHandle, PacketListConverter.INSTANCE.lower(List.of(new byte[] {1}, new byte[] {2})), localStatus);
        assertEquals(0, localStatus.code);
        assertEquals(List.of("join", 2), local);
    }

    @Test
    public void rustImplementedDelegatesCallTheCoreAndAwaitItsFuture() throws Exception {
        long localHandle = Core.INSTANCE.livekit_stub_object(6);
        LocalDataTrackManagerDelegateImpl local = new LocalDataTrackManagerDelegateImpl(NATIVE, localHandle);
        local.onPacketsAvailable(List.of(new byte[] {1, 2}));
        assertEquals("on_packets_available:10", Core.INSTANCE.livekit_stub_last_call(localHandle));
        long handle = Core.INSTANCE.livekit_stub_object(7);
        OutgoingDataStreamManagerDelegateImpl outgoing = new OutgoingDataStreamManagerDelegateImpl(NATIVE, handle);
        // The outgoing delegate's onPacketsAvailable is a suspend function, so it runs under
        // runBlocking, with the lambda passing the continuation along; it resumes with Unit.
        Object sent = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> outgoing.onPacketsAvailable(List.of(new byte[] {9}), continuation));
        assertSame(Unit.INSTANCE, sent);
        assertEquals("on_packets_available:9", Core.INSTANCE.livekit_stub_last_call(handle));
        // The core's error for an empty list comes out of runBlocking as the lifted
        // DataTrackException.Reason; the checked InterruptedException is wrapped only so the
        // lambda fits Runnable.
        expect(DataTrackException.Reason.class, "reason=no packets", () -> {
            try {
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> outgoing.onPacketsAvailable(List.of(), continuation));
            } catch (InterruptedException error) {
                throw new AssertionError(error);
            }
        });
        outgoing.destroy();
        assertEquals(1, Core.INSTANCE.livekit_stub_frees(handle));
    }
}
