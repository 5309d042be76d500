/*
 * Turns push payload maps into notifications on one of four channels. Tapping one opens
 * MainActivity at a path under the site URL, and anything but room invites and requests that names
 * a valid channel or user gets an inline reply. show picks the channel from the "sound" and "kind"
 * fields and derives the notification id from the payload id. It attaches a reply action that
 * broadcasts to ReplyReceiver with the target, id, title and path. replied re-posts under that
 * same id on the silent channel to report the reply's outcome, replacing the original.
 */
package com.solroto.mobile;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import java.util.Map;

final class MessageNotifications {
  static final String ROOMS = "rooms_v1";
  static final String MESSAGES = "messages_v1";
  static final String MENTIONS = "mentions_v1";
  static final String SILENT = "messages_silent_v1";
  static final String REPLY_KEY = "frodReply";
  static final String SITE = "https://community.example";

  /**
   * Messages and mentions use high importance with the bundled sound. Room invites use default
   * importance with the system default sound, and silent messages use low importance with no
   * sound.
   */
  static void ensureChannels(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    if (manager == null) return;
    Uri sound = Uri.parse(
      "android.resource://" + context.getPackageName() + "/" + R.raw.notification
    );
    AudioAttributes attributes = new AudioAttributes.Builder()
      .setUsage(AudioAttributes.USAGE_NOTIFICATION)
      .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
      .build();
    NotificationChannel messages = new NotificationChannel(
      MESSAGES, "Mesajlar", NotificationManager.IMPORTANCE_HIGH
    );
    messages.setDescription("Özel mesajlar ve takip ettiğin kanallar");
    messages.setSound(sound, attributes);
    manager.createNotificationChannel(messages);
    NotificationChannel mentions = new NotificationChannel(
      MENTIONS, "Etiketlenmeler", NotificationManager.IMPORTANCE_HIGH
    );
    mentions.setDescription("Bir kanalda @kullanıcıadın yazıldığında");
    mentions.setSound(sound, attributes);
    manager.createNotificationChannel(mentions);
    NotificationChannel rooms = new NotificationChannel(
      ROOMS, "Oda davetleri", NotificationManager.IMPORTANCE_DEFAULT
    );
    rooms.setDescription("Kilitli ve özel ses odası davetleri ile katılma istekleri");
    manager.createNotificationChannel(rooms);
    NotificationChannel silent = new NotificationChannel(
      SILENT, "Sessiz mesajlar", NotificationManager.IMPORTANCE_LOW
    );
    silent.setSound(null, null);
    manager.createNotificationChannel(silent);
  }

  static String replyTarget(String destination) {
    // Only a validated channel or user id from the notification URL becomes a reply target.
    Uri uri = Uri.parse(SITE + destination);
    String topic = uri.getQueryParameter("channel");
    String user = uri.getQueryParameter("dm");
    // A channel id must be exactly 36 lowercase hex digits or hyphens and wins over dm when both
    // are present; a dm id is 1 to 100 letters, digits, '_' or '-'.
    if (topic != null && topic.matches("[0-9a-f-]{36}")) return "channel:" + topic;
    if (user != null && user.matches("[A-Za-z0-9_-]{1,100}")) return "user:" + user;
    return null;
  }

  static PendingIntent open(Context context, String destination, int requestCode) {
    // The notification id doubles as request code, pairing each open intent with its notification.
    return PendingIntent.getActivity(
      context,
      requestCode,
      new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + destination), context, MainActivity.class)
        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP),
      PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
    );
  }

  static boolean show(Context context, Map<String, String> data) {
    String id = data.get("id");
    String destination = data.get("url");
    String type = data.get("kind");
    // Only payloads with an id and a path under /topluluk are shown; anything else returns false
    // without posting.
    if (id == null || destination == null || !destination.startsWith("/topluluk")) return false;
    if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return false;
    ensureChannels(context);
    // Sound is off only for the exact string "false"; a missing field keeps sound on.
    boolean silent = "false".equals(data.get("sound"));
    boolean roomAction = "room_invite".equals(type) || "room_request".equals(type);
    // Silent wins over kind: a silent mention goes to SILENT, not MENTIONS.
    String channel = silent
      ? SILENT
      : "mention".equals(type)
        ? MENTIONS
        : roomAction ? ROOMS : MESSAGES;
    // The same payload id always gives the same notification id, so a re-sent message replaces its
    // earlier notification.
    int notificationId = id.hashCode();
    RemoteInput inlineReply = new RemoteInput.Builder(REPLY_KEY)
      .setLabel("Yanıt yaz…").build();
    String target = replyTarget(destination);
    NotificationCompat.Action inlineAction = null;
    // Room invites and requests never get an inline reply, even with a valid target.
    if (target != null && !roomAction) {
      // The intent has no action or data, so the request code alone keeps each notification's
      // reply extras apart. From API 31 it must be mutable so the system can add the typed reply.
      PendingIntent replyIntent = PendingIntent.getBroadcast(
        context,
        notificationId,
        new Intent(context, ReplyReceiver.class)
          .putExtra("target", target)
          .putExtra("notificationId", notificationId)
          .putExtra("title", data.get("title"))
          .putExtra("url", destination),
        PendingIntent.FLAG_UPDATE_CURRENT
          | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0)
      );
      inlineAction = new NotificationCompat.Action.Builder(
        R.drawable.ic_stat_frod, "Yanıtla", replyIntent
      ).addRemoteInput(inlineReply).setAllowGeneratedReplies(true).setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_REPLY).build();
    }
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
      .setSmallIcon(R.drawable.ic_stat_frod)
      .setContentTitle(data.get("title"))
      .setContentText(data.get("body"))
      .setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("body")))
      .setAutoCancel(true)
      .setCategory(roomAction ? NotificationCompat.CATEGORY_SOCIAL : NotificationCompat.CATEGORY_MESSAGE)
      .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
      .setGroup("frod_messages")
      .setContentIntent(open(context, destination, notificationId));
    if (inlineAction != null) builder.addAction(inlineAction);
    try {
      NotificationManagerCompat.from(context).notify(notificationId, builder.build());
      return true;
    } catch (SecurityException ignored) {
      return false;
    }
  }

  static void replied(
    Context context,
    int notificationId,
    String title,
    String destination,
    boolean success
  ) {
    // Uses the original notificationId, so the result replaces the notification replied to, and
    // the silent channel keeps it quiet.
    NotificationCompat.Builder result = new NotificationCompat.Builder(context, SILENT)
      .setSmallIcon(R.drawable.ic_stat_frod)
      .setContentTitle(title)
      .setContentText(success ? "Yanıtın gönderildi." : "Yanıt gönderilemedi. Uygulamayı açıp tekrar dene.")
      .setAutoCancel(true)
      .setContentIntent(open(context, destination, notificationId));
    // A success note vanishes after 4 s; a failure note stays until tapped or cleared.
    if (success) result.setTimeoutAfter(4000L);
    try {
      NotificationManagerCompat.from(context).notify(notificationId, result.build());
    } catch (SecurityException ignored) {}
  }
}
