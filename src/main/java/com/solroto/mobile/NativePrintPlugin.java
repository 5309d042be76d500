/*
 * Opens the system print dialog for the WebView's current page, limited to a fixed set of report
 * pages. The URL check, the job creation and any exception all run on the UI thread, and every
 * failure rejects the call.
 */
package com.solroto.mobile;

import android.content.Context;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.webkit.WebView;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "NativePrint")
public class NativePrintPlugin extends Plugin {
    @PluginMethod
    public void print(PluginCall call) {
        String title = call.getString("title", "Nexa");
        getActivity().runOnUiThread(() -> {
            try {
                WebView webView = getBridge().getWebView();
                // A null URL is parsed as an empty string, which has no https scheme and is
                // rejected below.
                Uri page = Uri.parse(webView.getUrl() == null ? "" : webView.getUrl());
                String path = page.getPath();
                // Allowed pages use https on the expected host. Their path is /kurum/, a
                // 36-character hex-and-dash id, then either rapor/ with four digits, a dash and
                // two digits, or ogretmen-raporu.
                if (!"https".equals(page.getScheme()) ||
                    !"portal.example".equals(page.getHost()) ||
                    path == null ||
                    !path.matches("/kurum/[0-9a-fA-F-]{36}/(rapor/\\d{4}-\\d{2}|ogretmen-raporu)")) {
                    call.reject("Bu sayfa yazdırılamaz.");
                    return;
                }
                // Job names are capped at 80 characters; a 100-character title keeps its first 80.
                String jobName = title.length() > 80 ? title.substring(0, 80) : title;
                PrintManager manager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
                manager.print(
                    jobName,
                    webView.createPrintDocumentAdapter(jobName),
                    new PrintAttributes.Builder()
                        .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                        .build()
                );
                // The call resolves once the dialog has been requested, not when printing
                // finishes.
                call.resolve();
            } catch (Exception error) {
                call.reject("Yazdırma ekranı açılamadı.", error);
            }
        });
    }
}
