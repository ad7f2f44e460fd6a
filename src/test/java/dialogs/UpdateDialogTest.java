/*
 * Robolectric tests of the in-app update flow on a bare FragmentActivity.
 * AppHelper.checkAndShowUpdate shows an UpdateDialog only for a newer version and sets
 * DownloadManager's APK URL from the given path. A click on the dialog's button downloads on
 * DownloadManager's thread into downloadPath/app_update.apk. After a failure the button becomes a
 * retry with tag 0; after success it has tag 1 and the activity starts an install intent through
 * the FileProvider.
 */
package dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.bridge.AppHelper;

import com.prinorel.official.new88.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import update.DownloadManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
    private FragmentActivity activity;
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() {
        // DownloadManager keeps a static instance and context; clearing them makes
        // checkAndShowUpdate build a fresh one for this activity.
        DownloadManager.instance = null;
        DownloadManager.contextRef = null;
        // Switches off c_2's logging.
        com.bumptech.glide.c_2.a = false;
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private UpdateDialog showDialog() {
        AppHelper.checkAndShowUpdate(activity, "1.0.8", "/files/app.apk");
        // Must follow checkAndShowUpdate, which creates the instance and sets apkUrl; this
        // redirects the download to the mock server.
        DownloadManager.instance.apkUrl = server.url("/app.apk").toString();
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    private void clickAndWait(UpdateDialog dialog) throws Exception {
        dialog.updateButton.performClick();
        // join waits up to 5 s for the download thread, then idling the main looper applies the UI
        // updates it posted.
        DownloadManager.instance.thread.join(5000);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsOnlyForNewerVersion() {
        AppHelper.checkAndShowUpdate(activity, "1.0.7", "app.apk");
        AppHelper.checkAndShowUpdate(activity, "1.0.6", "app.apk");
        // Neither 1.0.7 nor 1.0.6 counts as newer, so no dialog is created at all.
        assertNull(ShadowDialog.getLatestDialog());
        AppHelper.checkAndShowUpdate(activity, "1.0.8", "/files/app.apk");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The path is appended to a fixed download base, e.g. /files/app.apk becomes
        // .../images/files/app.apk.
        assertEquals("https://downloads.example/images/files/app.apk", DownloadManager.instance.apkUrl);
    }

    @Test
    public void twoPartVersionIsNewer() {
        AppHelper.checkAndShowUpdate(activity, "1.1", "app.apk");
        // Versions of different lengths compare: 1.1 counts as newer.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadsThenInstallsAndRetriesAfterFailure() throws Exception {
        byte[] body = new byte[50000];
        // Seeded, so the 50000 bytes are the same on every run.
        new Random(7).nextBytes(body);
        // Responses are served in order: the first click gets 404, the retry gets the full body.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        UpdateDialog dialog = showDialog();
        File apk = new File(DownloadManager.instance.downloadPath, "app_update.apk");

        clickAndWait(dialog);
        assertEquals(0, dialog.updateButton.getTag());
        assertEquals(activity.getString(R.string.update_retry), dialog.updateButton.getText().toString());
        assertFalse(apk.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        clickAndWait(dialog);
        assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
        // Progress is counted in bytes, so it ends at body.length, 50000.
        assertEquals(body.length, dialog.progressBar.getProgress());
        assertEquals(1, dialog.updateButton.getTag());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.prinorel.official.new88.fileProvider/apk/app_update.apk",
                install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Masking with the two flags checks that both are set while allowing others.
        assertEquals(flags, install.getFlags() & flags);
    }
}
