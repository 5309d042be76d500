/*
 * Gives app tests a launched MainActivity and a way to talk to its Capacitor bridge. post writes a
 * plugin call into the bridge's androidBridge interface, and RecordingWebView catches every
 * fromNative script the bridge evaluates, parsing each payload into toPage. answers and call then
 * idle the main looper and filter toPage by callback id. push and receive hand a built Firebase
 * message straight to FrodMessagingService, and posted reads back what reached
 * NotificationManager. launch must run first, since post reaches the WebView through activity.
 */
package com.solroto.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.startup.InitializationProvider;

import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;

import android.app.Notification;
import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Runs the app as Android does and talks to its bridge as the page's JavaScript would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.RecordingWebView.class)
public abstract class AppTest {
    /**
     * Static, so callback ids stay unique across every test in the run: cb1, cb2 and so on.
     */
    private static final AtomicInteger ids = new AtomicInteger();
    /** Every message the bridge sent back to the page. */
    static final List<JSONObject> toPage = new ArrayList<>();

    /** Records what the bridge hands to window.Capacitor.fromNative. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Only fromNative calls are parsed; other scripts pass straight through.
            String prefix = "window.Capacitor.fromNative(";
            if (script.startsWith(prefix)) {
                try {
                    synchronized (toPage) {
                        // Strips the prefix and the last character, the closing parenthesis, so
                        // "window.Capacitor.fromNative({...})" becomes "{...}". Both this writer
                        // and answers lock toPage.
                        toPage.add(new JSONObject(script.substring(prefix.length(), script.length() - 1)));
                    }
                } catch (Exception error) {
                    // A payload that is not JSON fails the test at once.
                    throw new AssertionError(error);
                }
            }
            // Hands the script on so that ShadowWebView still handles it.
            super.evaluateJavascript(script, callback);
        }
    }

    MainActivity activity;
    ActivityController<MainActivity> controller;

    MainActivity launch(Intent intent) {
        // Cleared first, so a test sees only what its own launch sends back.
        toPage.clear();
        // The device's WebView, whose version Capacitor checks.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "130.0.6723.58";
        ShadowWebView.setCurrentWebViewPackage(webView);
        // Android starts the manifest's providers with the process; this one lets
        // ProcessLifecycleOwner follow the activity.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.solroto.mobile.androidx-startup");
        // setup() drives create, start and resume, so the bridge and its WebView exist before post
        // runs.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Android ends the activity with the test, so the process lifecycle counts it stopped. */
    @After
    public void closeActivity() {
        // controller is null when a test never launched.
        if (controller != null) controller.close();
    }

    MainActivity launch() {
        // The launcher intent, aimed explicitly at MainActivity.
        return launch(new Intent(Intent.ACTION_MAIN).setClassName("com.solroto.mobile", MainActivity.class.getName()));
    }

    /** A push message with the data map of key, value pairs, as Firebase delivers it. */
    static RemoteMessage push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Pairs alternate key then value. A repeated key keeps its last value, and an odd count
        // throws on the missing value; push("type", "call") gives {type=call}.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build();
    }

    static void receive(RemoteMessage message) {
        // Robolectric creates the service, and onMessageReceived then runs on the test thread as a
        // direct call.
        Robolectric.setupService(FrodMessagingService.class).onMessageReceived(message);
    }

    static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    /** The posted notification with that id, or null. */
    static Notification posted(int id) {
        // Only notifications that are still active are searched, so a cancelled one reads as null.
        for (StatusBarNotification item : notifications().getActiveNotifications()) {
            if (item.getId() == id) return item.getNotification();
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for up to 5 s. */
    static void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        // A condition that is already true returns before the looper runs at all.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling runs the main looper's posted tasks, and the sleep gives other threads time
            // between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException error) {
                throw new AssertionError(error);
            }
        }
    }

    /** Posts a plugin call as the page would and returns its callback id. */
    String post(String plugin, String method, JSObject options) {
        String callbackId = "cb" + ids.incrementAndGet();
        // The same fields that the page's bridge script posts: type, callbackId, pluginId,
        // methodName and options.
        JSObject message = new JSObject().put("type", "message").put("callbackId", callbackId)
            .put("pluginId", plugin).put("methodName", method).put("options", options);
        ((MessageHandler) shadowOf(activity.getBridge().getWebView()).getJavascriptInterface("androidBridge"))
            .postMessage(message.toString());
        // Answers arrive later; read them with answers or call.
        return callbackId;
    }

    /** The answers sent back for a callback id, waiting up to 5 s for at least count of them. */
    List<JSONObject> answers(String callbackId, int count) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // The looper is idled before each scan, so answers posted to the main thread get
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
            List<JSONObject> found = new ArrayList<>();
            synchronized (toPage) {
                for (JSONObject message : toPage) {
                    if (callbackId.equals(message.optString("callbackId"))) found.add(message);
                }
            }
            // After 5 s this returns what it found, possibly fewer than count, without throwing;
            // callers check the size.
            if (found.size() >= count || System.currentTimeMillis() > end) return found;
            try {
                Thread.sleep(10);
            } catch (InterruptedException error) {
                throw new AssertionError(error);
            }
        }
    }

    /** Calls a plugin method and returns its answer: data on success, error otherwise. */
    JSONObject call(String plugin, String method, JSObject options) {
        // Only the first answer is returned; later ones for the same id are ignored.
        List<JSONObject> found = answers(post(plugin, method, options), 1);
        if (found.isEmpty()) throw new AssertionError(plugin + "." + method + " did not answer");
        return found.get(0);
    }

    /** Registers a listener as the page's addListener does; answers(id, n) then reads its events. */
    String listen(String plugin, String event) {
        String callbackId = post(plugin, "addListener", new JSObject().put("eventName", event));
        // Calls to a plugin run in order, so once this one answers the listener is in place.
        call(plugin, "checkPermissions", new JSObject());
        return callbackId;
    }
}
