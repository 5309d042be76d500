/*
 * Checks incoming-call handling from push to backend. receive(push(...)) delivers a call push, and
 * the test reads back the notification at id 4202, the expiry alarm from the shadowed
 * AlarmManager, and the requests the local backend accepted. IncomingCallNotifications keeps the
 * active call in shared state read through state(), so repeats, replacements and stops within one
 * test depend on the order of the pushes. Notification actions are fired as broadcasts or as
 * intents handed to the running activity with controller.newIntent. Their results appear as
 * NativeCalls callAction events and through getPendingAction.
 */
package com.solroto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;

import backend.AppBackend;

import com.getcapacitor.JSObject;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Call pushes, the call notification's actions and NativeCalls. */
public class CallsTest extends BackendTest {
    /**
     * 24 characters long, so declining with it sends a request; tokens under 20 characters do not.
     */
    private static final String TOKEN = "decline-token-0123456789";

    /**
     * Builds a video-call invite with an epoch-millisecond expiry; every invite carries receipt-1
     * as the token for its receipt request.
     */
    static void invite(String callId, long expiresAt, String declineToken) {
        receive(push("type", "frod_call_invite", "callId", callId, "callerName", "Ayşe", "mode", "video",
            "expiresAt", String.valueOf(expiresAt), "declineToken", declineToken, "subscriptionId", "sub-1", "receiptToken", "receipt-1"));
    }

    /**
     * Reads the soonest scheduled alarm, which in these tests is the call's expiry.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    @Test
    public void invitePostsTheCallNotificationSchedulesExpiryAndSendsReceipt() {
        invite("call-1", System.currentTimeMillis() + 90_000, TOKEN);
        Notification call = posted(4202);
        assertNotNull(call);
        assertEquals(IncomingCallNotifications.CHANNEL, call.getChannelId());
        assertEquals(Notification.CATEGORY_CALL, call.category);
        assertEquals(2, call.actions.length);
        assertNotNull(call.contentIntent);
        assertEquals("Ayşe", call.extras.getString(Notification.EXTRA_TITLE));
        // Rings at most 30 s however late the push says the call expires.
        long left = alarm().getTriggerAtMs() - SystemClock.elapsedRealtime();
        assertTrue(left <= 30_000 && left > 29_000);
        // One receipt is sent per posted invite, carrying the call id and the receipt token from
        // the push.
        List<AppBackend.Request> sent = backend.accepted();
        assertEquals(1, sent.size());
        assertEquals("/api/native-call/receipt", sent.get(0).path);
        assertEquals("call-1", sent.get(0).body.optString("callId"));
        assertEquals("receipt-1", sent.get(0).body.optString("token"));
    }

    @Test
    public void showRulesForIdsRepeatsNewCallsStopsAndBadExpiry() {
        long now = System.currentTimeMillis();
        // Refused for an id with a space and a punctuation mark, and for an expiry that has
        // already passed.
        assertFalse(IncomingCallNotifications.show(RuntimeEnvironment.getApplication(), "bad id!", "A", "audio", now + 20_000, null, true));
        assertFalse(IncomingCallNotifications.show(RuntimeEnvironment.getApplication(), "late", "A", "audio", now - 1, null, true));
        // A fallback push whose expiresAt is not a number posts nothing.
        receive(push("type", "frod_call_fallback", "callId", "c-x", "expiresAt", "soon"));
        assertNull(posted(4202));
        invite("call-1", now + 20_000, TOKEN);
        long expiry = IncomingCallNotifications.state(RuntimeEnvironment.getApplication()).getLong("activeExpiresAt", 0);
        // A repeat keeps the stored expiry and the stored token.
        invite("call-1", now + 25_000, "");
        assertEquals(expiry, IncomingCallNotifications.state(RuntimeEnvironment.getApplication()).getLong("activeExpiresAt", 0));
        assertEquals(TOKEN, IncomingCallNotifications.state(RuntimeEnvironment.getApplication()).getString("declineToken", null));
        // A new call replaces the old one, which then stays silent for 120 s.
        invite("call-2", now + 20_000, TOKEN);
        assertEquals("call-2", IncomingCallNotifications.state(RuntimeEnvironment.getApplication()).getString("activeId", null));
        receive(push("type", "frod_call_stop", "callId", "call-2"));
        assertNull(posted(4202));
        // call-1 was replaced less than 120 s ago, so this invite posts nothing and sends no
        // receipt. The three receipts counted below come from the first call-1, its repeat and
        // call-2.
        invite("call-1", now + 20_000, TOKEN);
        assertNull(posted(4202));
        // Only the invite sends a receipt, and only when it posted.
        assertEquals(3, backend.accepted().size());
    }

    @Test
    public void declineActionPostsItsTokenAndDismisses() throws Exception {
        invite("call-3", System.currentTimeMillis() + 20_000, TOKEN);
        Notification call = posted(4202);
        PendingIntent decline = null;
        // Decline is the only action sent as a broadcast; the other actions open the activity.
        for (Notification.Action action : call.actions) {
            if (shadowOf(action.actionIntent).isBroadcast()) decline = action.actionIntent;
        }
        decline.send();
        // The decline request arrives asynchronously, so the test waits for a second accepted
        // request after the invite's receipt.
        await(() -> backend.accepted().size() == 2);
        AppBackend.Request request = backend.accepted().get(1);
        assertEquals("/api/native-call/decline", request.path);
        assertEquals(TOKEN, request.body.optString("token"));
        assertNull(posted(4202));
        // A token under 20 characters dismisses without a request.
        invite("call-8", System.currentTimeMillis() + 20_000, "short-token");
        for (Notification.Action action : posted(4202).actions) {
            if (shadowOf(action.actionIntent).isBroadcast()) action.actionIntent.send();
        }
        await(() -> posted(4202) == null);
        // The pause gives any extra request time to arrive; three means two receipts plus the one
        // earlier decline.
        Thread.sleep(200);
        assertEquals(3, backend.accepted().size());
    }

    @Test
    public void dismissAndExpireDismissTheCall() throws Exception {
        invite("call-4", System.currentTimeMillis() + 20_000, TOKEN);
        // The delete intent, sent when the notification is cleared, dismisses the call.
        posted(4202).deleteIntent.send();
        await(() -> posted(4202) == null);
        // This invite has no decline token; firing the expiry alarm's operation removes the
        // notification, and its receipt is still sent exactly once.
        invite("call-5", System.currentTimeMillis() + 20_000, null);
        alarm().operation.send();
        await(() -> posted(4202) == null);
        assertEquals(1, backend.accepted().stream().filter(r -> r.path.endsWith("receipt") && "call-5".equals(r.body.optString("callId"))).count());
    }

    @Test
    public void callIntentsReachTheRunningAppOnlyWhenTrusted() throws Exception {
        // The activity must be running for intents to reach NativeCalls listeners.
        launch();
        String events = listen("NativeCalls", "callAction");
        invite("call-6", System.currentTimeMillis() + 20_000, null);
        Notification call = posted(4202);
        // Without a token, decline opens the app too; accept is the other activity action.
        Intent accept = null;
        // Accept is identified by the ACTION extra in the intent its PendingIntent carries.
        for (Notification.Action action : call.actions) {
            Intent intent = shadowOf(action.actionIntent).getSavedIntent();
            if ("accept".equals(intent.getStringExtra(IncomingCallNotifications.ACTION))) accept = intent;
        }
        // The same accept intent with a guessed callIntentSecret is ignored: the call keeps
        // ringing and no event fires, since the first event read below is open.
        Intent forged = new Intent(accept).putExtra("callIntentSecret", "guess");
        controller.newIntent(forged);
        assertNotNull(posted(4202));
        // Open leaves the call ringing; accept silences it.
        controller.newIntent(new Intent(shadowOf(call.contentIntent).getSavedIntent()));
        assertNotNull(posted(4202));
        assertEquals("open", answers(events, 1).get(0).getJSONObject("data").getString("action"));
        controller.newIntent(new Intent(accept));
        assertNull(posted(4202));
        JSONObject event = answers(events, 2).get(1).getJSONObject("data");
        assertEquals("accept", event.getString("action"));
        assertEquals("call-6", event.getString("callId"));
        // The pending action is handed out once; the second read finds none.
        assertEquals("accept", call("NativeCalls", "getPendingAction", new JSObject()).getJSONObject("data").getString("action"));
        assertTrue(call("NativeCalls", "getPendingAction", new JSObject()).getJSONObject("data").isNull("action"));
        // An expired open action is dropped.
        controller.newIntent(new Intent(shadowOf(call.contentIntent).getSavedIntent()).putExtra("expiresAt", 1L));
        assertEquals(2, answers(events, 3).size());
    }

    @Test
    public void nativeCallsMethods() throws Exception {
        launch();
        assertTrue(call("NativeCalls", "capabilities", new JSObject()).getJSONObject("data").getBoolean("incomingCallsV2"));
        JSONObject refused = call("NativeCalls", "showIncoming", new JSObject().put("callId", "bad id"));
        assertFalse(refused.getBoolean("success"));
        // With sound false, the call is posted on the silent channel.
        call("NativeCalls", "showIncoming", new JSObject().put("callId", "call-7").put("callerName", "Can")
            .put("expiresAt", System.currentTimeMillis() + 20_000).put("sound", false));
        assertEquals(IncomingCallNotifications.SILENT_CHANNEL, posted(4202).getChannelId());
        // dismiss removes the call by its id.
        call("NativeCalls", "dismiss", new JSObject().put("callId", "call-7"));
        assertNull(posted(4202));
    }
}
