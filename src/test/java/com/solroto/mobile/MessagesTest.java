/*
 * Tests frod_message pushes. message() delivers one push and reads back the notification posted
 * under the hashCode of the message id. The channel follows kind and sound, and a reply action is
 * added only when replyTarget finds a valid channel or dm in the URL. reply() fills a RemoteInput
 * result and fires that action as the system would. The receiver then posts to the backend with
 * the cookie that CookieManager holds and reposts the notification with a status text, which
 * text() reads.
 */
package com.solroto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;

import backend.AppBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Message pushes and the inline reply. */
public class MessagesTest extends BackendTest {
    /**
     * 36 lowercase hex characters, a form replyTarget accepts, whereas a short upper-case id is
     * refused.
     */
    private static final String CHANNEL = "0123456789abcdef0123456789abcdef0123";

    private static Notification message(String id, String url, String kind, String sound) {
        receive(push("type", "frod_message", "id", id, "url", url, "kind", kind, "title", "Deniz", "body", "Merhaba", "sound", sound));
        return posted(id.hashCode());
    }

    @Test
    public void messagesGoToTheirChannelWithAReplyOnlyForChannelOrDmTargets() {
        Notification channel = message("m1", "/topluluk?channel=" + CHANNEL, "message", "true");
        assertEquals(MessageNotifications.MESSAGES, channel.getChannelId());
        assertEquals(1, channel.actions.length);
        // A null sound still uses the mentions channel, not the silent one.
        Notification mention = message("m2", "/topluluk?dm=deniz_1", "mention", null);
        assertEquals(MessageNotifications.MENTIONS, mention.getChannelId());
        assertEquals(1, mention.actions.length);
        // Room invites get no reply action, even with a valid channel target.
        Notification invite = message("m3", "/topluluk?channel=" + CHANNEL, "room_invite", "true");
        assertEquals(MessageNotifications.ROOMS, invite.getChannelId());
        assertNull(invite.actions);
        // sound false picks the silent channel whatever the kind; a path without a query gives no
        // reply target.
        Notification silent = message("m4", "/topluluk/genel", "mention", "false");
        assertEquals(MessageNotifications.SILENT, silent.getChannelId());
        assertNull(silent.actions);
        // A dm name containing an encoded space is refused, so no reply action is added.
        assertNull(message("m5", "/topluluk?dm=bad%20user", "message", "true").actions);
        assertNull(MessageNotifications.replyTarget("?channel=ABCDEF"));
        // When both channel and dm are present, the channel is used.
        assertEquals("channel:" + CHANNEL, MessageNotifications.replyTarget("?channel=" + CHANNEL + "&dm=deniz"));
    }

    @Test
    public void unpostedMessagesAndOtherTypesGoToThePushPlugin() throws Exception {
        launch();
        String received = listen("PushNotifications", "pushNotificationReceived");
        // A URL on another host is not posted; that push and the non-message type both reach the
        // push plugin as received events.
        receive(push("type", "frod_message", "id", "m6", "url", "https://elsewhere.example/"));
        assertNull(posted("m6".hashCode()));
        receive(push("type", "news", "id", "n1"));
        assertEquals(2, answers(received, 2).size());
        String tokens = listen("PushNotifications", "registration");
        // A new messaging token is forwarded as a registration event.
        org.robolectric.Robolectric.setupService(FrodMessagingService.class).onNewToken("token-1");
        assertEquals("token-1", answers(tokens, 1).get(0).getJSONObject("data").getString("value"));
    }

    private void reply(Notification notification, String text) throws Exception {
        Intent results = new Intent();
        Bundle bundle = new Bundle();
        bundle.putCharSequence(MessageNotifications.REPLY_KEY, text);
        // The RemoteInput only names the key under which the bundle's text is packed into the
        // fill-in intent.
        RemoteInput.addResultsToIntent(new RemoteInput[] {new RemoteInput.Builder(MessageNotifications.REPLY_KEY).build()}, results, bundle);
        notification.actions[0].actionIntent.send(RuntimeEnvironment.getApplication(), 0, results);
    }

    private static String text(int id) {
        Notification notification = posted(id);
        // Returns null when nothing is posted under the id.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void inlineReplyPostsWithTheSessionCookieAndReplacesTheNotification() throws Exception {
        CookieManager.getInstance().setCookie("https://chat.example", "sid=s1");
        // The backend accepts only this session, so the reply succeeds only with this cookie set
        // for the chat host.
        backend.allowSession("sid=s1");
        reply(message("m7", "/topluluk?channel=" + CHANNEL, "message", "true"), "  Selam  ");
        await(() -> "Yanıtın gönderildi.".equals(text("m7".hashCode())));
        assertEquals(MessageNotifications.SILENT, posted("m7".hashCode()).getChannelId());
        JSONObject body = backend.accepted().get(0).body;
        // The reply is trimmed before sending, so the two spaces on each side are dropped.
        assertEquals("Selam", body.getString("body"));
        assertEquals(CHANNEL, body.getString("channel"));
        assertEquals("sid=s1", backend.accepted().get(0).cookie);
    }

    @Test
    public void replyFailsWithoutAnAcceptedSessionAndSkipsBadBodies() throws Exception {
        // An unknown session, and then no cookie at all, both end in the failure text.
        CookieManager.getInstance().setCookie("https://chat.example", "sid=unknown");
        reply(message("m8", "/topluluk?dm=deniz", "message", "true"), "Selam");
        await(() -> text("m8".hashCode()).startsWith("Yanıt gönderilemedi"));
        CookieManager.getInstance().removeAllCookies(null);
        reply(message("m9", "/topluluk?dm=deniz", "message", "true"), "Selam");
        await(() -> text("m9".hashCode()).startsWith("Yanıt gönderilemedi"));
        // An empty or over-long body sends nothing and leaves the message as it was.
        reply(message("m10", "/topluluk?dm=deniz", "message", "true"), "   ");
        // 2001 characters is over the limit; a whitespace-only reply trims to empty.
        reply(message("m11", "/topluluk?dm=deniz", "message", "true"), "x".repeat(2001));
        // The pause gives the receiver time to act before the test checks that nothing changed.
        Thread.sleep(200);
        assertEquals("Merhaba", text("m10".hashCode()));
        assertEquals("Merhaba", text("m11".hashCode()));
        assertTrue(backend.accepted().isEmpty());
        // A push with no data posts nothing.
        assertFalse(MessageNotifications.show(RuntimeEnvironment.getApplication(), new java.util.HashMap<>()));
    }
}
