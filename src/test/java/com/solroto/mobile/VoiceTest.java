/*
 * Robolectric tests for the NativeVoice plugin and VoiceRoomService, driven through AppTest's
 * launch, call, post, answers and await helpers. Robolectric only records the intents the plugin
 * starts, so the first test plays the service's side by hand: it feeds each recorded intent into
 * one ServiceController and then reads the state back through the plugin's status call. The second
 * test checks the refusals: invalid room data, a denied microphone permission, and a process in
 * the background.
 */
package com.solroto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.getcapacitor.JSObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** NativeVoice and VoiceRoomService. */
public class VoiceTest extends AppTest {
    /**
     * A room the plugin accepts; the token is 40 characters long, and the second test swaps in
     * "short" to get the invalid-data error.
     */
    private static JSObject room() {
        return new JSObject().put("url", "wss://voice.portal.example").put("token", "t".repeat(40)).put("name", "Genel oda")
            .put("siteUrl", "https://portal.example");
    }

    /**
     * Removes and returns the oldest intent recorded by startService, so each plugin call that
     * starts the service must be matched by exactly one read here, in order.
     */
    private static Intent startedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private JSONObject status() throws Exception {
        return call("NativeVoice", "status", new JSObject()).getJSONObject("data");
    }

    @Test
    public void startRoomJoinsThenMicrophoneAndLeaveChangeIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        launch();
        assertTrue(call("NativeVoice", "startRoom", room()).getBoolean("success"));
        Intent join = startedService();
        assertEquals("com.solroto.mobile.voice.JOIN", join.getAction());
        // create and then startCommand run the service on the JOIN intent with start id 1; later
        // commands reuse this controller with ids 2 and 3, so all of them reach the same service
        // instance.
        ServiceController<VoiceRoomService> service = Robolectric.buildService(VoiceRoomService.class, join).create().startCommand(0, 1);
        assertEquals("Genel oda", shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.title"));
        JSONObject joined = status();
        assertTrue(joined.getBoolean("active"));
        assertFalse(joined.getBoolean("connecting"));
        assertTrue(joined.getBoolean("microphone"));
        call("NativeVoice", "setMicrophone", new JSObject().put("enabled", false));
        service.withIntent(startedService()).startCommand(0, 2);
        assertFalse(status().getBoolean("microphone"));
        call("NativeVoice", "leaveRoom", new JSObject());
        service.withIntent(startedService()).startCommand(0, 3);
        assertFalse(status().getBoolean("active"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Once the room is left, a microphone change is refused with the not-ready error.
        assertEquals("Ses bağlantısı henüz hazır değil.",
            call("NativeVoice", "setMicrophone", new JSObject().put("enabled", true)).getJSONObject("error").getString("message"));
    }

    @Test
    public void startRoomRefusedWithBadInputDeniedMicrophoneOrInTheBackground() throws Exception {
        launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("Ses odası bilgisi geçersiz.",
            call("NativeVoice", "startRoom", room().put("token", "short")).getJSONObject("error").getString("message"));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // post returns the call id without waiting, because the answer only comes after the
        // permission request is answered; await holds until the activity has made that request.
        String asked = post("NativeVoice", "startRoom", room());
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
            new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Mikrofon izni verilmedi.", answers(asked, 1).get(0).getJSONObject("error").getString("message"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The process goes to the background.
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // Permission is granted again first, so the background state is the only thing left that
        // can refuse this call.
        assertEquals("Ses bağlantısını uygulama açıkken başlat.",
            call("NativeVoice", "startRoom", room()).getJSONObject("error").getString("message"));
    }
}
