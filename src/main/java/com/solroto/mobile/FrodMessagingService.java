/*
 * Routes each incoming push data message by its type field: a call stop removes the call
 * notification, a call invite or fallback posts an incoming-call notification, a chat message is
 * shown natively or else handed to the push plugin, and any other type goes straight to the
 * plugin. For a posted invite it reports a receipt to the server with a blocking POST on the
 * calling thread.
 */
package com.solroto.mobile;

import android.util.Log;

import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

public class FrodMessagingService extends FirebaseMessagingService {
    private static final String TAG = "AppCallPush";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String type = data.get("type");
        if ("frod_call_stop".equals(type)) {
            IncomingCallNotifications.dismiss(this, data.get("callId"));
            Log.i(TAG, "call stop received");
            return;
        }
        if ("frod_call_invite".equals(type) || "frod_call_fallback".equals(type)) {
            try {
                // Long.parseLong throws NumberFormatException for a missing or non-numeric
                // expiresAt, which skips posting and is logged below; sound stays on unless the
                // value is exactly "false".
                boolean posted = IncomingCallNotifications.show(
                    this,
                    data.get("callId"),
                    data.get("callerName"),
                    data.get("mode"),
                    Long.parseLong(data.get("expiresAt")),
                    data.get("declineToken"),
                    !"false".equals(data.get("sound"))
                );
                Log.i(TAG, type + " notificationPosted=" + posted);
                // Only an invite whose notification was actually posted triggers a receipt;
                // fallbacks never do.
                if (posted && "frod_call_invite".equals(type)) sendReceipt(data.get("callId"), data.get("subscriptionId"), data.get("receiptToken"));
            } catch (NumberFormatException ignored) { Log.w(TAG, type + " invalid expiry"); }
        } else if ("frod_message".equals(type)) {
            // When the native message notification is not shown, the message goes to the plugin
            // instead.
            if (!MessageNotifications.show(this, data)) PushNotificationsPlugin.sendRemoteMessage(remoteMessage);
        } else {
            PushNotificationsPlugin.sendRemoteMessage(remoteMessage);
        }
    }

    @Override
    public void onNewToken(String token) {
        PushNotificationsPlugin.onNewToken(token);
    }

    private void sendReceipt(String callId, String subscriptionId, String receiptToken) {
        // Requires a valid call id, a subscription id of 1 to 128 characters and a token of 1 to
        // 4096 characters; otherwise no request is made.
        if (!IncomingCallNotifications.validId(callId)
            || subscriptionId == null || subscriptionId.isEmpty() || subscriptionId.length() > 128
            || receiptToken == null || receiptToken.isEmpty() || receiptToken.length() > 4096) return;
        HttpURLConnection connection = null;
        try {
            byte[] body = new JSONObject()
                .put("callId", callId).put("subscriptionId", subscriptionId).put("token", receiptToken)
                .toString().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL("https://calls.example/api/native-call/receipt").openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setConnectTimeout(3000); connection.setReadTimeout(3000);
            connection.setDoOutput(true); connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream stream = connection.getOutputStream()) { stream.write(body); }
            // getResponseCode sends the request and blocks until a reply or the 3-second timeout;
            // any failure is only logged.
            Log.i(TAG, "receipt HTTP " + connection.getResponseCode());
        } catch (Exception error) { Log.w(TAG, "receipt request failed"); }
        finally { if (connection != null) connection.disconnect(); }
    }
}
