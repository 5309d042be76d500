/*
 * Launches MainActivity and checks what start-up sets up: six notification channels, every plugin
 * the bridge must register by name, the web view's start URL, the content background colour and
 * the way system-bar insets are applied.
 */
package com.solroto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Test;

/** README's start command: the launcher activity with its bridge and plugins. */
public class LaunchTest extends AppTest {
    @Test
    public void launchesTheBridgeWithItsPluginsAndChannels() {
        launch();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertEquals(6, manager.getNotificationChannels().size());
        // Each name is also printed, so the test log shows the registered set.
        for (String plugin : new String[] {"NativeVoice", "NativeCalls", "ShareTarget", "NativeUpdate", "NativeGoogle", "NativeFloating", "NativePrint", "NativeBilling", "PushNotifications"}) {
            assertTrue(plugin, activity.getBridge().getPlugin(plugin) != null);
            System.out.println("plugin registered: " + plugin);
        }
        String url = activity.getBridge().getWebView().getUrl();
        System.out.println("MainActivity running; web view loads " + url);
        // A trailing slash is stripped before comparing, so the start URL passes with or without
        // one.
        assertEquals("https://portal.example", url.replaceAll("/$", ""));
        View content = activity.findViewById(android.R.id.content);
        // The FF alpha byte makes the background fully opaque.
        assertEquals(0xFF101B2C, ((ColorDrawable) content.getBackground()).getColor());
        // The system bars pad the content, which consumes them.
        WindowInsetsCompat bars = new WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 40, 0, 20)).build();
        // Bars of 40 px at the top and 20 px at the bottom must become content padding and leave
        // no system-bar insets behind.
        WindowInsetsCompat left = ViewCompat.dispatchApplyWindowInsets(content, bars);
        assertEquals(40, content.getPaddingTop());
        assertEquals(20, content.getPaddingBottom());
        assertEquals(Insets.NONE, left.getInsets(WindowInsetsCompat.Type.systemBars()));
    }
}
