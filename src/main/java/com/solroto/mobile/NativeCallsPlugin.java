/*
 * Bridges incoming-call notifications to the web layer. Notification intents reach capture from
 * load, for the launch intent, and from handleOnNewIntent for later ones. capture validates the
 * intent and dismisses the notification unless the action is open. It then stores the event as
 * pendingAction in the IncomingCallNotifications state preferences and broadcasts it as
 * callAction. getPendingAction reads and clears that stored event, so an action delivered before
 * the page listened is not lost.
 */
package com.solroto.mobile;

import android.content.Intent;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONObject;

@CapacitorPlugin(name = "NativeCalls")
public class NativeCallsPlugin extends Plugin {
    private void capture(Intent intent) {
        if (!IncomingCallNotifications.trustedIntent(getContext(), intent)) return;
        String action = intent.getStringExtra(IncomingCallNotifications.ACTION);
        String id = intent.getStringExtra("callId");
        long expires = intent.getLongExtra("expiresAt", 0L);
        // The action extra is removed before validation, so a second capture of the same intent
        // finds no action and stops at the action check.
        intent.removeExtra(IncomingCallNotifications.ACTION);
        // A missing expiry defaults to 0 and, like any past expiry, drops the event.
        if (!IncomingCallNotifications.validId(id) || expires <= System.currentTimeMillis()) return;
        if (!"accept".equals(action) && !"open".equals(action) && !"decline".equals(action)) return;
        if (!"open".equals(action)) IncomingCallNotifications.dismiss(getContext(), id);
        JSObject event = new JSObject().put("action", action).put("callId", id).put("expiresAt", expires);
        IncomingCallNotifications.state(getContext()).edit()
            .putString("pendingAction", event.toString())
            .apply();
        notifyListeners("callAction", event);
    }

    @PluginMethod
    public void capabilities(PluginCall call) {
        // Fixed feature flags the web layer can check before using these methods.
        call.resolve(new JSObject().put("incomingCallsV1", true).put("incomingCallsV2", true).put("messagesV1", true));
    }

    @Override
    protected void handleOnNewIntent(Intent intent) {
        capture(intent);
    }

    @Override
    public void load() {
        capture(getActivity().getIntent());
    }

    @PluginMethod
    public void showIncoming(PluginCall call) {
        Long expiresAt = call.getLong("expiresAt");
        if (expiresAt == null || !IncomingCallNotifications.validId(call.getString("callId"))) {
            call.reject("Arama bilgisi geçersiz.");
            return;
        }
        IncomingCallNotifications.show(getContext(), call.getString("callId"), call.getString("callerName"), call.getString("mode"), expiresAt, null, call.getBoolean("sound", true));
        call.resolve();
    }

    @PluginMethod
    public void getPendingAction(PluginCall call) {
        // The stored event is cleared whether or not it is used. An expired or unparsable event
        // resolves as action null.
        String pending = IncomingCallNotifications.state(getContext()).getString("pendingAction", null);
        IncomingCallNotifications.state(getContext()).edit().remove("pendingAction").apply();
        if (pending != null) {
            try {
                JSObject event = JSObject.fromJSONObject(new JSONObject(pending));
                if (event.optLong("expiresAt") > System.currentTimeMillis()) {
                    call.resolve(event);
                    return;
                }
            } catch (Exception ignored) {}
        }
        call.resolve(new JSObject().put("action", JSONObject.NULL));
    }

    @PluginMethod
    public void dismiss(PluginCall call) {
        IncomingCallNotifications.dismiss(getContext(), call.getString("callId"));
        call.resolve();
    }
}
