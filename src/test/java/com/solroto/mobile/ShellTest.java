/*
 * Covers the shell features around the web view. @Config installs the RecordingWebView and
 * RecordingPrintManager shadows. SharedFiles serves bytes registered by file() under the
 * shared.files authority, so a share intent can carry content URIs that the app reads back through
 * ShareTarget. Other tests enable picture-in-picture for NativeFloating, open a print job that the
 * shadow records, and drive the web view's download listener. The download test switches on
 * Robolectric's activity check so that starting the viewer fails.
 */
package com.solroto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.getcapacitor.JSObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** ShareTarget, NativeFloating, NativePrint and the web view's download listener. */
@Config(shadows = {AppTest.RecordingWebView.class, ShellTest.RecordingPrintManager.class})
public class ShellTest extends AppTest {
    /** A sharing app's provider: files by name, images by their .png ending. */
    public static class SharedFiles extends ContentProvider {
        /**
         * Static, so the provider instance that Robolectric creates sees what file() put; keyed by
         * the last path segment of a URI.
         */
        static final Map<String, byte[]> files = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns only the display name, taken from the last segment of the URI.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) { return uri.getPath().endsWith(".png") ? "image/png" : "text/plain"; }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Copies the bytes to a temp file so that a real descriptor can be returned; a
                // name that was never registered makes the write fail, which surfaces as
                // IllegalStateException.
                File file = File.createTempFile("shared", ".bin");
                Files.write(file.toPath(), files.get(uri.getLastPathSegment()));
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception error) {
                throw new IllegalStateException(error);
            }
        }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The system's print service: records the job it is asked to open. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static, so the test can read the last job after the plugin returns.
         */
        static String jobName;
        static PrintAttributes attributes;

        @Implementation
        protected Object print(String name, PrintDocumentAdapter adapter, PrintAttributes printAttributes) {
            jobName = name;
            attributes = printAttributes;
            // No PrintJob is returned; only the recorded values are checked.
            return null;
        }
    }

    // The authority must match the one the provider is set up under.
    private static Uri file(String name, byte[] data) {
        SharedFiles.files.put(name, data);
        return Uri.parse("content://shared.files/" + name);
    }

    @Test
    public void shareAtLaunchGivesTextAndImagesOnce() throws Exception {
        Robolectric.setupContentProvider(SharedFiles.class, "shared.files");
        ArrayList<Uri> streams = new ArrayList<>();
        streams.add(file("a.png", new byte[] {1, 2, 3}));
        streams.add(file("notes.txt", new byte[] {4}));
        // One byte over 15 MiB, so it is left out for its size.
        streams.add(file("big.png", new byte[15 * 1024 * 1024 + 1]));
        // Adds p3 to p11, twelve streams in all.
        for (int i = 3; i < 12; i++) streams.add(file("p" + i + ".png", new byte[] {(byte) i}));
        launch(new Intent(Intent.ACTION_SEND_MULTIPLE).setClassName("com.solroto.mobile", MainActivity.class.getName())
            .putExtra(Intent.EXTRA_TEXT, "Merhaba").putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams));
        JSONObject pending = call("ShareTarget", "getPending", new JSObject()).getJSONObject("data");
        assertEquals("Merhaba", pending.getString("text"));
        JSONArray files = pending.getJSONArray("files");
        // Ten streams kept: the text file and the one over 15 MiB are left out.
        assertEquals(8, files.length());
        assertEquals("a.png", files.getJSONObject(0).getString("name"));
        assertEquals("image/png", files.getJSONObject(0).getString("type"));
        assertEquals(Base64.encodeToString(new byte[] {1, 2, 3}, Base64.NO_WRAP), files.getJSONObject(0).getString("data"));
        // The first ten streams are a.png, notes.txt, big.png and p3 to p9; dropping two leaves
        // eight, so p9 sits at index 7 and p10 and p11 are never read.
        assertEquals("p9.png", files.getJSONObject(7).getString("name"));
        // Pending share data is handed out once; the second read is empty.
        JSONObject again = call("ShareTarget", "getPending", new JSObject()).getJSONObject("data");
        assertFalse(again.has("text"));
        assertEquals(0, again.getJSONArray("files").length());
    }

    @Test
    public void shareWhileOpenFiresShared() throws Exception {
        launch();
        String shared = listen("ShareTarget", "shared");
        // Sharing to the running activity fires shared and also keeps the text for getPending.
        controller.newIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "https://portal.example/x"));
        assertEquals(1, answers(shared, 1).size());
        assertEquals("https://portal.example/x", call("ShareTarget", "getPending", new JSObject()).getJSONObject("data").getString("text"));
    }

    @Test
    public void floatingConfigureEnterStatusAndEvents() throws Exception {
        // Declares picture-in-picture support, which configure then reports as supported.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        launch();
        String changes = listen("NativeFloating", "floatingChanged");
        assertTrue(answers(changes, 1).get(0).getJSONObject("data").getBoolean("visible"));
        // enter is refused until configure has marked the page active.
        assertFalse(call("NativeFloating", "enter", new JSObject()).getBoolean("success"));
        JSONObject configured = call("NativeFloating", "configure", new JSObject().put("active", true)).getJSONObject("data");
        assertTrue(configured.getBoolean("supported"));
        assertTrue(call("NativeFloating", "enter", new JSObject()).getBoolean("success"));
        assertTrue(call("NativeFloating", "status", new JSObject()).getJSONObject("data").getBoolean("active"));
        // Counts the events so far; leaving picture-in-picture and stopping the activity must add
        // two more, the last of them not visible.
        int seen = answers(changes, 2).size();
        activity.onPictureInPictureModeChanged(false, activity.getResources().getConfiguration());
        controller.pause().stop();
        List<JSONObject> events = answers(changes, seen + 2);
        assertFalse(events.get(events.size() - 1).getJSONObject("data").getBoolean("visible"));
    }

    @Test
    public void printOpensAJobOnlyOnReportPages() throws Exception {
        launch();
        // The current page is not a report page, so print is refused.
        JSONObject refused = call("NativePrint", "print", new JSObject().put("title", "Rapor"));
        assertEquals("Bu sayfa yazdırılamaz.", refused.getJSONObject("error").getString("message"));
        // A report page path: /kurum/, then a 36-hex-character id, then /rapor/.
        activity.getBridge().getWebView().loadUrl("https://portal.example/kurum/0123456789abcdef0123456789abcdef0123/rapor/2026-11");
        assertTrue(call("NativePrint", "print", new JSObject().put("title", "R".repeat(100))).getBoolean("success"));
        // The job name is cut to 80 characters.
        assertEquals("R".repeat(80), RecordingPrintManager.jobName);
        assertEquals(PrintAttributes.MediaSize.ISO_A4, RecordingPrintManager.attributes.getMediaSize());
    }

    @Test
    public void downloadsOpenInAnotherAppOrShowTheToast() {
        launch();
        shadowOf(activity.getBridge().getWebView()).getDownloadListener()
            .onDownloadStart("https://portal.example/app.apk", "ua", "attachment", "application/vnd.android.package-archive", 10);
        // The download is handed to another app as an ACTION_VIEW of its URL.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://portal.example/app.apk", opened.getDataString());
        // From here on, starting an activity that nothing resolves fails, so the same download
        // falls back to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity.getBridge().getWebView()).getDownloadListener()
            .onDownloadStart("https://portal.example/app.apk", "ua", "attachment", "application/vnd.android.package-archive", 10);
        assertEquals("İndirme açılamadı. Bağlantıyı tarayıcıda açın.", ShadowToast.getTextOfLatestToast());
    }
}
