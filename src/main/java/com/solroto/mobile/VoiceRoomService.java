/*
 * Holds at most one LiveKit room in a foreground service driven by intent actions; join connects
 * and then sets the microphone, each through await, and leave tears everything down. Service
 * callbacks and await results both run on the main thread, so the room field is only touched
 * there, while the static volatile fields publish the connection state.
 */
package com.solroto.mobile;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import io.livekit.android.ConnectOptions;
import io.livekit.android.LiveKit;
import io.livekit.android.LiveKitOverrides;
import io.livekit.android.RoomOptions;
import io.livekit.android.room.Room;

import java.util.function.Consumer;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Keeps the voice room joined in the foreground. NativeVoicePlugin reads the static state and sends
 * the JOIN, MICROPHONE and LEAVE actions.
 */
public class VoiceRoomService extends Service {
  private static final int NOTIFICATION_ID = 4303;
  /**
   * Volatile so other threads reading these statics see the latest writes made on the main thread.
   */
  static volatile boolean active;
  static volatile boolean connecting;
  static volatile boolean microphoneEnabled;
  static volatile String lastError;
  private final Handler main = new Handler(Looper.getMainLooper());
  private Room room;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String action = intent == null ? null : intent.getAction();
    if ("com.solroto.mobile.voice.JOIN".equals(action)) {
      join(intent);
    } else if ("com.solroto.mobile.voice.MICROPHONE".equals(action)) {
      // Ignored until the connect has succeeded; here the extra defaults to off.
      if (room != null && active) setMicrophone(intent.getBooleanExtra("microphone", false));
    } else if ("com.solroto.mobile.voice.LEAVE".equals(action)) {
      leave();
    }
    // The system will not recreate the service after killing it.
    return START_NOT_STICKY;
  }

  private void join(Intent intent) {
    // A new join replaces the room joined before.
    if (room != null) room.release();
    Notification notification = new NotificationCompat.Builder(this, MessageNotifications.SILENT)
      .setSmallIcon(R.drawable.ic_stat_frod)
      .setContentTitle(intent.getStringExtra("name"))
      .setContentText("Sesli odaya bağlı")
      .setOngoing(true)
      .build();
    // From Android Q the three-argument form declares the service type; microphone marks it as
    // capturing audio.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
    } else {
      startForeground(NOTIFICATION_ID, notification);
    }
    active = false;
    connecting = true;
    lastError = null;
    // Unlike the MICROPHONE action, a join defaults the microphone to on.
    boolean microphone = intent.getBooleanExtra("microphone", true);
    // Kept in a local so the callback can tell whether this room is still the current one.
    Room joining = LiveKit.INSTANCE.create(getApplicationContext(), new RoomOptions(), new LiveKitOverrides());
    room = joining;
    await(c -> joining.connect(intent.getStringExtra("url"), intent.getStringExtra("token"), new ConnectOptions(), c), error -> {
      // A later join or leave has replaced or cleared the room meanwhile, so this result is
      // dropped.
      if (room != joining) return;
      connecting = false;
      if (error != null) {
        // A failed join leaves its reason for status and stops the service.
        lastError = error.getMessage() == null ? error.toString() : error.getMessage();
        room = null;
        joining.release();
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
        return;
      }
      active = true;
      // The microphone is only set once the room is connected.
      setMicrophone(microphone);
    });
  }

  private void setMicrophone(boolean enabled) {
    Room current = room;
    await(c -> current.getLocalParticipant().setMicrophoneEnabled(enabled, c), error -> {
      // A failure, or a result for a room since replaced, leaves the flag as it was.
      if (error == null && room == current) microphoneEnabled = enabled;
    });
  }

  private void leave() {
    if (room != null) {
      room.disconnect();
      room.release();
      // Clearing the field makes pending connect or microphone callbacks for this room do nothing.
      room = null;
    }
    active = false;
    connecting = false;
    microphoneEnabled = false;
    lastError = null;
    stopForeground(STOP_FOREGROUND_REMOVE);
    stopSelf();
  }

  @Override
  public void onDestroy() {
    if (room != null) leave();
    super.onDestroy();
  }

  /** One suspend call of the SDK, handed its Continuation. */
  private interface SuspendCall {
    Object call(Continuation<Object> continuation) throws Exception;
  }

  /** Runs one suspend call of the SDK; done gets null on success or the failure, on the main thread. */
  private void await(SuspendCall call, Consumer<Throwable> done) {
    Continuation<Object> continuation = new Continuation<Object>() {
      @Override
      public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
      }

      @Override
      public void resumeWith(Object result) {
        // Kotlin hands a failure as Result.Failure and a success as the bare value; posting moves
        // done onto the main thread.
        main.post(() -> done.accept(result instanceof Result.Failure ? ((Result.Failure) result).exception : null));
      }
    };
    try {
      Object result = call.call(continuation);
      // A call that finished without suspending never resumes the continuation, so done runs here,
      // on the calling thread.
      if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) done.accept(null);
    } catch (Exception error) {
      done.accept(error);
    }
  }
}
