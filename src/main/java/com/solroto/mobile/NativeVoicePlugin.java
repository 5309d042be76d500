/*
 * Starts, controls and reports a voice room run by VoiceRoomService. startRoom checks the app
 * state, microphone permission and connection details, then starts the service in the foreground
 * with a JOIN intent. setMicrophone and leaveRoom send MICROPHONE and LEAVE intents to the running
 * service. status reads the service's static fields directly, so no method waits for the service
 * to act.
 */
package com.solroto.mobile;

import android.content.Intent;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

@CapacitorPlugin(
    name = "NativeVoice",
    permissions = @Permission(alias = "microphone", strings = "android.permission.RECORD_AUDIO")
)
public class NativeVoicePlugin extends Plugin {
    @PluginMethod
    public void startRoom(PluginCall call) {
        // The request is refused unless the app process is at least in the STARTED lifecycle
        // state.
        if (!ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
            call.reject("Ses bağlantısını uygulama açıkken başlat.");
            return;
        }
        // Without permission the call is parked and resumed through microphonePermission, which
        // runs startRoom again from the top, including the lifecycle check.
        if (getPermissionState("microphone") != PermissionState.GRANTED) {
            requestPermissionForAlias("microphone", call, "microphonePermission");
            return;
        }
        String url = call.getString("url");
        String token = call.getString("token");
        String name = call.getString("name");
        String watchToken = call.getString("watchToken");
        String siteUrl = call.getString("siteUrl");
        if (url == null || !url.startsWith("wss://") || token == null || token.length() < 30 ||
            name == null || !"https://portal.example".equals(siteUrl)) {
            call.reject("Ses odası bilgisi geçersiz.");
            return;
        }
        Intent intent = new Intent(getContext(), VoiceRoomService.class);
        intent.setAction("com.solroto.mobile.voice.JOIN");
        intent.putExtra("url", url);
        intent.putExtra("token", token);
        intent.putExtra("name", name);
        // The microphone starts enabled unless the caller passes false.
        intent.putExtra("microphone", call.getBoolean("microphone", true));
        intent.putExtra("watchToken", watchToken);
        intent.putExtra("siteUrl", siteUrl);
        // A start refused by the system throws and becomes a rejection. Resolving means the start
        // was requested, not that the room has been joined.
        try {
            ContextCompat.startForegroundService(getContext(), intent);
            call.resolve();
        } catch (RuntimeException error) {
            call.reject("Ses hizmeti başlatılamadı. Uygulamayı açık tutup yeniden dene.", error);
        }
    }

    @PermissionCallback
    private void microphonePermission(PluginCall call) {
        if (getPermissionState("microphone") == PermissionState.GRANTED) {
            // Once permission is granted, the whole startRoom runs again with the original call.
            startRoom(call);
        } else {
            call.reject("Mikrofon izni verilmedi.");
        }
    }

    @PluginMethod
    public void setMicrophone(PluginCall call) {
        // Only an active room accepts the toggle, and enabled defaults to false.
        if (!VoiceRoomService.active) {
            call.reject("Ses bağlantısı henüz hazır değil.");
            return;
        }
        Intent intent = new Intent(getContext(), VoiceRoomService.class);
        intent.setAction("com.solroto.mobile.voice.MICROPHONE");
        intent.putExtra("microphone", call.getBoolean("enabled", false));
        getContext().startService(intent);
        call.resolve();
    }

    @PluginMethod
    public void leaveRoom(PluginCall call) {
        // The call resolves even with no active or connecting room, so repeated leave calls are
        // harmless.
        if (VoiceRoomService.active || VoiceRoomService.connecting) {
            Intent intent = new Intent(getContext(), VoiceRoomService.class);
            intent.setAction("com.solroto.mobile.voice.LEAVE");
            getContext().startService(intent);
        }
        call.resolve();
    }

    @PluginMethod
    public void status(PluginCall call) {
        JSObject result = new JSObject();
        result.put("active", VoiceRoomService.active);
        result.put("connecting", VoiceRoomService.connecting);
        result.put("microphone", VoiceRoomService.microphoneEnabled);
        result.put("error", VoiceRoomService.lastError);
        call.resolve(result);
    }
}
