/*
 * Hands Android share intents to the web layer as a Capacitor plugin. load and handleOnNewIntent
 * pass intents to capture, which stores the shared text and stream URIs in instance fields.
 * getPending later reads those URIs, returns the text plus base64-encoded images, and clears the
 * stored state so each share is delivered once.
 */
package com.solroto.mobile;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;

@CapacitorPlugin(name = "ShareTarget")
public class ShareTargetPlugin extends Plugin {
  /**
   * SEND_MULTIPLE lists are cut at ten URIs; the rest are dropped.
   */
  private static final int MAX_FILES = 10;
  /**
   * 15,728,640 bytes; a larger file is left out entirely, not truncated.
   */
  private static final int MAX_BYTES = 15 * 1024 * 1024; // tekli guvenlik siniri

  private String pendingText;
  private final ArrayList<Uri> pendingFiles = new ArrayList<>();

  // SEND/SEND_MULTIPLE intent'inden metni ve akislari al; sonra action'i MAIN'e cevir ki
  // ayni intent tekrar yakalanmasin.
  private boolean capture(Intent intent) {
    if (intent == null) return false;
    String action = intent.getAction();
    boolean send = Intent.ACTION_SEND.equals(action);
    if (!send && !Intent.ACTION_SEND_MULTIPLE.equals(action)) return false;

    // Overwritten even when absent, so a files-only share resets earlier text to null.
    pendingText = intent.getStringExtra(Intent.EXTRA_TEXT);
    pendingFiles.clear();
    if (send) {
      Uri u = stream(intent);
      if (u != null) pendingFiles.add(u);
    } else {
      // The typed getter exists from API 33; older releases use the untyped form.
      ArrayList<Uri> list =
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
              ? intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class)
              : intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
      if (list != null) {
        for (Uri u : list) {
          if (pendingFiles.size() >= MAX_FILES) break;
          pendingFiles.add(u);
        }
      }
    }
    // Runs before the return, so even an empty share has its action rewritten.
    intent.setAction(Intent.ACTION_MAIN);
    return pendingText != null || !pendingFiles.isEmpty();
  }

  private static Uri stream(Intent intent) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        ? intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class)
        : intent.getParcelableExtra(Intent.EXTRA_STREAM);
  }

  private static String name(ContentResolver cr, Uri uri) {
    try (Cursor c = cr.query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
      if (c != null && c.moveToFirst()) {
        String n = c.getString(0);
        if (n != null && !n.isEmpty()) return n;
      }
    } catch (Exception ignored) {
    }
    // Used when the query throws, returns no row, or yields a null or empty name.
    return "paylasilan";
  }

  // Bekleyen paylasimi JS'e ver ve tuket.
  @PluginMethod
  public void getPending(PluginCall call) {
    JSONArray files = new JSArray();
    ContentResolver cr = getContext().getContentResolver();
    for (Uri uri : pendingFiles) {
      String mime = cr.getType(uri);
      // Unknown or non-image types are skipped without being opened.
      if (mime == null || !mime.startsWith("image/")) continue; // yalniz resimler
      try (InputStream in = cr.openInputStream(uri)) {
        if (in == null) continue;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        int total = 0, n;
        while ((n = in.read(buf)) != -1) {
          total += n;
          // Stops once the running total passes the cap; that chunk is not written.
          if (total > MAX_BYTES) break;
          out.write(buf, 0, n);
        }
        // A 20 MB image reaches this with total over the cap and is omitted.
        if (total <= MAX_BYTES) {
          files.put(
              new JSObject()
                  .put("name", name(cr, uri))
                  .put("type", mime)
                  .put("data", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)));
        }
      } catch (Exception ignored) {
      }
    }
    JSObject res = new JSObject().put("text", pendingText).put("files", files);
    // A second call now returns null text and no files until another share arrives.
    pendingText = null;
    pendingFiles.clear();
    call.resolve(res);
  }

  // Uygulama zaten aciksken yeni paylasim gelirse JS'e haber ver.
  @Override
  protected void handleOnNewIntent(Intent intent) {
    // The event carries no data; the share itself is read through getPending.
    if (capture(intent)) notifyListeners("shared", new JSObject());
  }

  // Baslangic intent'indeki paylasimi yakala.
  @Override
  public void load() {
    // No event is sent here, so a share that launched the app is only reachable through
    // getPending.
    capture(getActivity().getIntent());
  }
}
