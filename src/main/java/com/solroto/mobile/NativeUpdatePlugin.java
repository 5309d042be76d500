/*
 * Capacitor plugin named NativeUpdate whose only code is a static helper handing a URL to the
 * system.
 */
package com.solroto.mobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "NativeUpdate")
public class NativeUpdatePlugin extends Plugin {
    /**
     * Opens a download URL with the app that handles it, in a new task. When nothing can open it,
     * the exception reaches the caller.
     */
    static void openDownload(Context context, String url) {
        // NEW_TASK is needed because the context may not be an Activity, e.g. an application
        // context.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
