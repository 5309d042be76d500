/*
 * onReceive checks the reply text and extras on the main thread, then a background thread runs
 * send and passes its boolean result to MessageNotifications.replied before the broadcast is
 * released.
 */
package com.solroto.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.core.app.RemoteInput;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Bildirimdeki satir-ici cevap: mesaji web oturum cookie'siyla API'ye gonderir ve sonucu
 * MessageNotifications'a bildirir.
 */
public class ReplyReceiver extends BroadcastReceiver {
  private static final String TAG = "ChatReply";

  @Override
  public void onReceive(Context context, Intent intent) {
    Bundle results = RemoteInput.getResultsFromIntent(intent);
    CharSequence reply = results == null ? null : results.getCharSequence(MessageNotifications.REPLY_KEY);
    String target = intent.getStringExtra("target");
    String title = intent.getStringExtra("title");
    String url = intent.getStringExtra("url");
    // A missing notificationId falls back to 0, which is still passed to replied.
    int id = intent.getIntExtra("notificationId", 0);
    // Title may be null; only reply, target and url are required.
    if (reply == null || target == null || url == null) return;
    String body = reply.toString().trim();
    // Whitespace-only replies and trimmed bodies over 2000 characters are dropped without calling
    // replied.
    if (body.isEmpty() || body.length() > 2000) return;

    // goAsync keeps the broadcast pending past onReceive so network work runs off the main thread;
    // finish is called only after replied.
    final PendingResult pendingResult = goAsync();
    new Thread(() -> {
      boolean ok = send(target, body);
      MessageNotifications.replied(context, id, title, url, ok);
      pendingResult.finish();
    }, "chat-reply").start();
  }

  private static boolean send(String target, String body) {
    String cookie = CookieManager.getInstance().getCookie("https://chat.example");
    // With no session cookie the request is never attempted and the reply counts as failed.
    if (cookie == null || cookie.isEmpty()) return false;
    HttpURLConnection conn = null;
    try {
      JSONObject payload =
          new JSONObject().put("id", UUID.randomUUID().toString()).put("body", body);
      // "channel:general" puts "general" under channel, and "user:42" puts "42" under user; any
      // other prefix fails before connecting.
      if (target.startsWith("channel:")) payload.put("channel", target.substring("channel:".length()));
      else if (target.startsWith("user:")) payload.put("user", target.substring("user:".length()));
      else return false;

      byte[] data = payload.toString().getBytes(StandardCharsets.UTF_8);
      conn = (HttpURLConnection) new URL("https://chat.example/api/v1/message").openConnection();
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      conn.setRequestProperty("Cookie", cookie);
      conn.setRequestProperty("Origin", "https://chat.example");
      conn.setConnectTimeout(8000);
      conn.setReadTimeout(8000);
      conn.setDoOutput(true);
      // Content-Length is the UTF-8 byte count, not the character count of body.
      conn.setFixedLengthStreamingMode(data.length);
      try (OutputStream os = conn.getOutputStream()) {
        os.write(data);
      }
      int code = conn.getResponseCode();
      Log.i(TAG, "reply HTTP " + code);
      // Only 2xx succeeds: 201 gives true, while 302 or 401 give false.
      return code >= 200 && code < 300;
    } catch (Exception e) {
      Log.w(TAG, "reply failed");
      return false;
    } finally {
      // Runs on every path once a connection exists, including thrown exceptions.
      if (conn != null) conn.disconnect();
    }
  }
}
