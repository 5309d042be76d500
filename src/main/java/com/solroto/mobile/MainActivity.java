/*
 * Hosts the Capacitor bridge, registers the app's native plugins, and manages picture-in-picture
 * ("floating") mode. Intents arriving at creation or as new intents dismiss the ringing call when
 * they are an accept or decline action carrying the app's secret. Floating state rests on three
 * flags: whether configureFloating allowed it, whether a PiP transition is under way, and whether
 * the activity is started. Each change is pushed to the NativeFloating plugin and re-applies
 * window insets, whose padding drops to zero while floating.
 */
package com.solroto.mobile;

import android.app.PictureInPictureParams;
import android.app.PictureInPictureUiState;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Rational;
import android.view.View;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginHandle;

public class MainActivity extends BridgeActivity {
  /**
   * Set by configureFloating and cleared again if the platform rejects the PiP params.
   */
  private boolean floatingAllowed;
  /**
   * True from the start of PiP entry until onPictureInPictureModeChanged, so the layout already
   * counts as floating during the animation.
   */
  private boolean floatingTransition;
  /**
   * Follows onStart and onStop and is reported to the plugin as "visible".
   */
  private boolean floatingVisible;

  private void silenceAnsweredCall(Intent intent) {
    // Only intents carrying this app's call secret may dismiss the call notification.
    if (!IncomingCallNotifications.trustedIntent(this, intent)) return;
    String action = intent.getStringExtra(IncomingCallNotifications.ACTION);
    if ("accept".equals(action) || "decline".equals(action)) {
      IncomingCallNotifications.dismiss(this, intent.getStringExtra("callId"));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Handled before super.onCreate, so a cold start from the accept or decline button stops the
    // ringing straight away.
    silenceAnsweredCall(getIntent());
    registerPlugin(NativeVoicePlugin.class);
    registerPlugin(NativeCallsPlugin.class);
    registerPlugin(ShareTargetPlugin.class);
    registerPlugin(NativeUpdatePlugin.class);
    registerPlugin(NativeGooglePlugin.class);
    registerPlugin(NativeFloatingPlugin.class);
    registerPlugin(NativePrintPlugin.class);
    registerPlugin(NativeBillingPlugin.class);
    super.onCreate(savedInstanceState);
    // WebView downloads go to NativeUpdatePlugin.openDownload; any exception there becomes a toast
    // rather than a crash.
    getBridge().getWebView().setDownloadListener((url, ua, disposition, mimeType, length) -> {
      try {
        NativeUpdatePlugin.openDownload(this, url);
      } catch (Exception ignored) {
        Toast.makeText(this, "İndirme açılamadı. Bağlantıyı tarayıcıda açın.",
          Toast.LENGTH_LONG).show();
      }
    });
    View content = findViewById(android.R.id.content);
    content.setBackgroundColor(Color.rgb(16, 27, 44));
    // Pad the content view by the masked insets (none while floating) and consume them,
    // so the WebView does not apply them a second time.
    ViewCompat.setOnApplyWindowInsetsListener(content, (view, windowInsets) -> {
      int mask = WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout();
      Insets bars = isFloatingMode() ? Insets.NONE : windowInsets.getInsets(mask);
      view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
      return new WindowInsetsCompat.Builder(windowInsets).setInsets(mask, Insets.NONE).build();
    });
    ViewCompat.requestApplyInsets(content);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Call intents carry SINGLE_TOP and CLEAR_TOP, so when the activity already runs they arrive
    // here; setIntent then makes later getIntent calls return this one.
    silenceAnsweredCall(intent);
    super.onNewIntent(intent);
    setIntent(intent);
  }

  /**
   * Every floating entry point checks this: PiP needs API 26 and the device feature.
   */
  boolean floatingSupported() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
      && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
  }

  JSObject floatingStatus() {
    return new JSObject()
      .put("supported", floatingSupported())
      .put("active", isFloatingMode())
      .put("visible", floatingVisible);
  }

  /**
   * From API 31 auto-enter follows floatingAllowed, so leaving the app enters PiP by itself only
   * while floating is allowed.
   */
  private PictureInPictureParams floatingParams() {
    PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder()
      .setAspectRatio(new Rational(16, 9));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      builder.setAutoEnterEnabled(floatingAllowed).setSeamlessResizeEnabled(false);
    }
    return builder.build();
  }

  /**
   * A transition counts as floating as well as PiP proper, so the layout switches before the
   * system reports the mode change.
   */
  private boolean isFloatingMode() {
    return floatingTransition
      || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInPictureInPictureMode());
  }

  private void notifyFloating() {
    // Returns early while there is no bridge, since the plugin lookup goes through it.
    if (getBridge() == null) return;
    PluginHandle registeredPlugin = getBridge().getPlugin("NativeFloating");
    if (registeredPlugin != null) {
      ((NativeFloatingPlugin) registeredPlugin.getInstance()).changed(floatingStatus());
    }
    // The inset padding depends on the floating mode, so request the insets again.
    View content = findViewById(android.R.id.content);
    if (content != null) ViewCompat.requestApplyInsets(content);
  }

  void configureFloating(boolean enabled) {
    floatingAllowed = enabled;
    if (!floatingSupported()) return;
    try {
      setPictureInPictureParams(floatingParams());
    } catch (IllegalStateException ignored) {
      // Rejected params leave floating off, so enterFloating and onUserLeaveHint will not try to
      // enter.
      floatingAllowed = false;
    }
  }

  boolean enterFloating() {
    if (!floatingAllowed || !floatingSupported()) return false;
    if (isInPictureInPictureMode()) return true;
    // Raised before entering so the web side switches layout first; each failure path lowers it
    // and notifies again.
    floatingTransition = true;
    notifyFloating();
    try {
      boolean entered = enterPictureInPictureMode(floatingParams());
      if (!entered) {
        floatingTransition = false;
        notifyFloating();
      }
      return entered;
    } catch (IllegalStateException | IllegalArgumentException ignored) {
      floatingTransition = false;
      notifyFloating();
      return false;
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    floatingVisible = true;
    notifyFloating();
  }

  @Override
  public void onStop() {
    floatingVisible = false;
    notifyFloating();
    super.onStop();
  }

  @Override
  public void onPictureInPictureModeChanged(boolean inPip, Configuration configuration) {
    super.onPictureInPictureModeChanged(inPip, configuration);
    // The mode change ends any transition, after which isFloatingMode depends only on
    // isInPictureInPictureMode.
    floatingTransition = false;
    notifyFloating();
  }

  @Override
  public void onPictureInPictureUiStateChanged(PictureInPictureUiState pipState) {
    super.onPictureInPictureUiStateChanged(pipState);
    // Switch to the floating layout as soon as the transition to PiP starts.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && pipState.isTransitioningToPip()) {
      floatingTransition = true;
      notifyFloating();
    }
  }

  @Override
  public void onUserLeaveHint() {
    super.onUserLeaveHint();
    // From API 31 auto-enter in floatingParams covers leaving the app, so manual entry here is
    // only for older versions.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && floatingAllowed) enterFloating();
  }
}
