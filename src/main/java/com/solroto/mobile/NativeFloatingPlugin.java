/*
 * Exposes the host activity's floating-window controls to the web layer. Every method switches to
 * the UI thread and casts the activity to MainActivity, delegating to configureFloating,
 * enterFloating and floatingStatus. changed is the path back: it emits floatingChanged with
 * retention enabled, so a state change is kept until a listener receives it.
 */
package com.solroto.mobile;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "NativeFloating")
public class NativeFloatingPlugin extends Plugin {
    /** Notifies listeners of a floating window state change. */
    void changed(JSObject state) {
        notifyListeners("floatingChanged", state, true);
    }

    @PluginMethod
    public void configure(PluginCall call) {
        // active defaults to false, and the call resolves with the status read after configuring.
        boolean active = call.getBoolean("active", false);
        getActivity().runOnUiThread(() -> {
            MainActivity activity = (MainActivity) getActivity();
            activity.configureFloating(active);
            call.resolve(activity.floatingStatus());
        });
    }

    @PluginMethod
    public void enter(PluginCall call) {
        getActivity().runOnUiThread(() -> {
            MainActivity activity = (MainActivity) getActivity();
            // Unsupported devices and a refused entry reject with different messages, so the web
            // side can tell them apart.
            if (!activity.floatingSupported()) {
                call.reject("Bu cihaz küçük görüşme penceresini desteklemiyor.");
                return;
            }
            if (!activity.enterFloating()) {
                call.reject("Küçük pencere açılamadı. Android ayarlarında Nexa için pencere içinde pencere iznini kontrol et.");
                return;
            }
            call.resolve();
        });
    }

    @PluginMethod
    public void status(PluginCall call) {
        getActivity().runOnUiThread(() -> call.resolve(
            ((MainActivity) getActivity()).floatingStatus()
        ));
    }
}
