/*
 * Handles notification action broadcasts for incoming calls: it ignores intents without a valid
 * call id, removes the call notification, and for a decline carrying a token of at least 20
 * characters posts the call id and token as JSON to the server on a background thread. goAsync
 * keeps the broadcast alive until that thread finishes the pending result.
 */
package com.solroto.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class CallActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String callId = intent.getStringExtra("callId");
        if (!IncomingCallNotifications.validId(callId)) return;
        // Every action (decline, dismiss, expire) dismisses the notification. Only a decline also
        // notifies the server.
        IncomingCallNotifications.dismiss(context, callId);
        if (!"decline".equals(intent.getAction())) return;
        String declineToken = intent.getStringExtra("declineToken");
        if (declineToken == null || declineToken.length() < 20) return;
        // goAsync has to be taken before onReceive returns; without it the process could be
        // reclaimed while the request is still running.
        BroadcastReceiver.PendingResult pendingResult = goAsync();
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL("https://calls.example/api/native-call/decline").openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(3500); connection.setReadTimeout(3500); connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                byte[] body = new JSONObject().put("callId", callId).put("token", declineToken).toString().getBytes(StandardCharsets.UTF_8);
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream stream = connection.getOutputStream()) { stream.write(body); }
                // Reading the response code is what sends the request and waits for a reply; the
                // reply itself is ignored.
                connection.getResponseCode();
            } catch (Exception error) { Log.w("AppCall", "Arama reddi iletilemedi; arama zaman aşımında kapanacak."); } finally { if (connection != null) connection.disconnect(); pendingResult.finish(); }
        }, "AppCallDecline").start();
    }
}
