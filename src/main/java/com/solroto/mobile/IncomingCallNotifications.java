/*
 * Posts and removes one incoming-call notification at a time, keeping the active call's id, ring
 * deadline and decline token in a private SharedPreferences file. show records the call and builds
 * a call-style notification. Its accept and open actions launch MainActivity, and its decline
 * action either launches it or broadcasts to CallActionReceiver. It then schedules an "expire"
 * broadcast for the ring deadline. dismiss clears that state, cancels the notification and the
 * alarm, and holds the id as stopped for two minutes so late re-sends are refused. Both methods
 * are synchronized on the class, and every activity intent carries a per-installation secret that
 * trustedIntent compares.
 */
package com.solroto.mobile;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;

import java.util.UUID;

final class IncomingCallNotifications {
  static final String CHANNEL = "incoming_calls_v2";
  static final String SILENT_CHANNEL = "incoming_calls_silent_v1";
  static final String ACTION = "frodCallAction";
  /**
   * One fixed id for every call notification, so posting a new call replaces whatever call
   * notification was showing.
   */
  private static final int NOTIFICATION_ID = 4202;

  /**
   * Returns false without posting in these cases: the id is invalid, the call or its ring has
   * expired, notifications are off, the call was dismissed recently, the channel is missing or
   * blocked, or posting throws. Synchronized so the read-then-write of the active call state
   * cannot interleave with dismiss.
   */
  static synchronized boolean show(
    Context context,
    String callId,
    String callerName,
    String type,
    long expiresAt,
    String declineToken,
    boolean playAlert
  ) {
    long now = System.currentTimeMillis();
    if (!validId(callId) || expiresAt <= now
      || !NotificationManagerCompat.from(context).areNotificationsEnabled()) return false;
    SharedPreferences preferences = state(context);
    SharedPreferences.Editor editor = preferences.edit();
    // Prunes stopped markers whose hold has passed, so the file does not keep one key per
    // dismissed call.
    for (String key : preferences.getAll().keySet()) {
      if (key.startsWith("stopped:") && preferences.getLong(key, 0L) < now) editor.remove(key);
    }
    editor.apply();
    // A call dismissed within the last 120 s stays refused: dismiss at t stores t + 120 000, so a
    // re-send at t + 60 000 returns false here.
    if (preferences.getLong("stopped:" + callId, 0L) >= now) return false;
    boolean same = callId.equals(preferences.getString("activeId", null));
    // A repeat of the active call keeps its stored expiry, so re-sends never extend ringing, and
    // one that comes after that expiry shows nothing. A new call rings for at most 30 s:
    // expiresAt = now + 90 000 gives now + 30 000.
    long activeExpiry = same
      ? preferences.getLong("activeExpiresAt", 0L)
      : Math.min(expiresAt, now + 30_000L);
    if (activeExpiry <= now) return false;
    String previous = preferences.getString("activeId", null);
    // A different call displaces the current one; dismiss also holds the old id as stopped and
    // cancels its expire alarm before the new state is written.
    if (!same && validId(previous)) dismiss(context, previous);
    // A repeat with no token keeps the stored one, while a new call always takes its own token,
    // even a null one.
    String effectiveToken = (declineToken != null && !declineToken.isEmpty()) || !same
      ? declineToken
      : preferences.getString("declineToken", null);
    preferences.edit()
      .putString("activeId", callId)
      .putLong("activeExpiresAt", activeExpiry)
      .putString("declineToken", effectiveToken)
      .apply();
    // Blank names fall back to a fixed label; longer names are cut to 100 chars, so a 150-char
    // name keeps its first 100.
    String name = callerName == null || callerName.trim().isEmpty()
      ? "Acme"
      : callerName.substring(0, Math.min(100, callerName.length()));
    Uri sound = Uri.parse(
      "android.resource://" + context.getPackageName() + "/" + R.raw.incoming_call
    );
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    if (manager == null) return false;
    String channelId = playAlert ? CHANNEL : SILENT_CHANNEL;
    // From API 26 sound and importance come from the channel, so a channel the user has turned off
    // means nothing would show and show reports false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      ensureChannels(context);
      NotificationChannel channel = manager.getNotificationChannel(channelId);
      if (channel == null || channel.getImportance() == NotificationManager.IMPORTANCE_NONE) return false;
    }
    PendingIntent accept = activity(context, callId, "accept", activeExpiry);
    PendingIntent open = activity(context, callId, "open", activeExpiry);
    // Without a decline token the decline button opens the app; with one it broadcasts to
    // CallActionReceiver carrying that token.
    PendingIntent decline = effectiveToken == null || effectiveToken.isEmpty()
      ? activity(context, callId, "decline", activeExpiry)
      : receiver(context, callId, "decline", effectiveToken);
    // Ongoing plus only-alert-once keeps a re-post of the same call from alerting again. The
    // timeout equals the alarm delay below, and the delete intent sends a "dismiss" broadcast when
    // the user clears it.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
      .setSmallIcon(R.drawable.ic_stat_frod)
      .setContentTitle(name)
      .setContentText("video".equals(type) ? "Gelen görüntülü arama" : "Gelen sesli arama")
      .setContentIntent(open)
      .setCategory(NotificationCompat.CATEGORY_CALL)
      .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
      .setPriority(NotificationCompat.PRIORITY_MAX)
      .setOngoing(true)
      .setOnlyAlertOnce(true)
      .setSilent(!playAlert)
      .setTimeoutAfter(activeExpiry - now)
      .setStyle(
        NotificationCompat.CallStyle.forIncomingCall(
          new Person.Builder()
            .setName(name)
            .setImportant(true)
            .build(),
          decline,
          accept
        ).setIsVideo("video".equals(type))
      )
      .setDeleteIntent(receiver(context, callId, "dismiss", null));
    // Before API 26 there are no channels, so the ringtone is set on the notification itself and
    // played on the ring stream.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && playAlert) builder.setSound(sound, AudioManager.STREAM_RING);
    Notification notification = builder.build();
    // FLAG_INSISTENT repeats the alert sound until the notification is answered or removed.
    notification.flags |= Notification.FLAG_INSISTENT;
    try {
      manager.notify(NOTIFICATION_ID, notification);
    } catch (SecurityException ignored) {
      // A refused post is handled like a dismissed call: state cleared and the id held as stopped.
      dismiss(context, callId);
      return false;
    }
    // Removes any notification posted for this call under its fallback tag, so only the call-style
    // one remains.
    dismissFallback(context, callId);
    AlarmManager alarms = context.getSystemService(AlarmManager.class);
    // The wall-clock deadline becomes an elapsed-realtime one so clock changes do not move it: 30
    // 000 ms left gives elapsedRealtime() + 30 000.
    long triggerAt = SystemClock.elapsedRealtime() + activeExpiry - now;
    // Both branches schedule the same "expire" broadcast; below API 26 it is exact, from API 26 it
    // is inexact and may fire somewhat later.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      alarms.setExactAndAllowWhileIdle(
        AlarmManager.ELAPSED_REALTIME_WAKEUP,
        triggerAt,
        receiver(context, callId, "expire", null)
      );
    } else {
      alarms.setAndAllowWhileIdle(
        AlarmManager.ELAPSED_REALTIME_WAKEUP,
        triggerAt,
        receiver(context, callId, "expire", null)
      );
    }
    return true;
  }

  /**
   * Always holds the id as stopped for 120 s, but cancels the notification and clears stored state
   * only when the id is the active call, so dismissing an older id leaves a newer call ringing.
   */
  static synchronized void dismiss(Context context, String callId) {
    if (!validId(callId)) return;
    dismissFallback(context, callId);
    SharedPreferences preferences = state(context);
    SharedPreferences.Editor editor = preferences.edit()
      .putLong("stopped:" + callId, System.currentTimeMillis() + 120_000L);
    if (callId.equals(preferences.getString("activeId", null))) {
      context.getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
      editor.remove("activeId").remove("activeExpiresAt").remove("declineToken");
    }
    editor.apply();
    // The PendingIntent is rebuilt with the same action and data URI as in show, which is what
    // lets cancel match the alarm; extras play no part in that match.
    context.getSystemService(AlarmManager.class).cancel(receiver(context, callId, "expire", null));
  }

  /**
   * getActiveNotifications lists only this app's notifications; a SecurityException here is
   * ignored so dismissal goes on.
   */
  private static void dismissFallback(Context context, String callId) {
    if (!validId(callId)) return;
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    if (manager == null) return;
    try {
      for (StatusBarNotification item : manager.getActiveNotifications()) {
        String tag = item.getTag();
        if (("frod-call-fallback:" + callId).equals(tag)) manager.cancel(tag, item.getId());
      }
    } catch (SecurityException ignored) {}
  }

  /**
   * The ringing channel plays the bundled ringtone with ringtone usage; the silent one has no
   * sound or vibration. Recreating an existing channel keeps the user's settings, so this can run
   * before each post.
   */
  static void ensureChannels(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    if (manager == null) return;
    Uri sound = Uri.parse(
      "android.resource://" + context.getPackageName() + "/" + R.raw.incoming_call
    );
    NotificationChannel channel = new NotificationChannel(
      CHANNEL, "Gelen aramalar", NotificationManager.IMPORTANCE_HIGH
    );
    channel.setDescription("Acme sesli ve görüntülü aramaları");
    channel.setSound(
      sound,
      new AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .build()
    );
    channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    manager.createNotificationChannel(channel);
    NotificationChannel silentChannel = new NotificationChannel(
      SILENT_CHANNEL, "Sessiz gelen aramalar", NotificationManager.IMPORTANCE_HIGH
    );
    silentChannel.setDescription("Acme sessiz gelen aramaları");
    silentChannel.setSound(null, null);
    silentChannel.enableVibration(false);
    silentChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    manager.createNotificationChannel(silentChannel);
  }

  static SharedPreferences state(Context context) {
    return context.getSharedPreferences("incoming_calls", Context.MODE_PRIVATE);
  }

  /**
   * matches needs the whole string to fit, so null, empty or a 129-char id is rejected.
   */
  static boolean validId(String value) {
    return value != null && value.matches("[A-Za-z0-9_-]{1,128}");
  }

  /**
   * Returns false while no secret is stored yet, which is the case until activityIntent first
   * runs.
   */
  static boolean trustedIntent(Context context, Intent intent) {
    if (intent == null) return false;
    String secret = state(context).getString("intentSecret", null);
    return secret != null && secret.equals(intent.getStringExtra("callIntentSecret"));
  }

  static Intent activityIntent(Context context, String callId, String action, long expiresAt) {
    // A random per-installation secret marks call intents created by this app.
    SharedPreferences preferences = state(context);
    String secret = preferences.getString("intentSecret", null);
    if (secret == null) {
      secret = UUID.randomUUID().toString();
      preferences.edit().putString("intentSecret", secret).apply();
    }
    // Action and data URI embed the action and call id, so each call and button gets its own
    // PendingIntent despite request code 0; otherwise FLAG_UPDATE_CURRENT would overwrite one
    // button's extras with another's.
    return new Intent(context, MainActivity.class)
      .setAction("com.solroto.mobile.call." + action)
      .setData(Uri.parse("frod-call://" + action + "/" + callId))
      .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
      .putExtra(ACTION, action)
      .putExtra("callId", callId)
      .putExtra("expiresAt", expiresAt)
      .putExtra("callIntentSecret", secret);
  }

  private static PendingIntent activity(
    Context context,
    String callId,
    String action,
    long expiresAt
  ) {
    return PendingIntent.getActivity(
      context, 0, activityIntent(context, callId, action, expiresAt),
      PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
    );
  }

  private static PendingIntent receiver(
    Context context,
    String callId,
    String action,
    String declineToken
  ) {
    // Action and URI likewise keep decline, dismiss and expire broadcasts apart, so each keeps its
    // own token extra.
    return PendingIntent.getBroadcast(
      context, 0,
      new Intent(context, CallActionReceiver.class)
        .setAction(action)
        .setData(Uri.parse("frod-call://" + action + "/" + callId))
        .putExtra("callId", callId)
        .putExtra("declineToken", declineToken),
      PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
    );
  }
}
