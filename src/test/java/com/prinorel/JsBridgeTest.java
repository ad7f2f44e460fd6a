/*
 * Robolectric tests of the JavaScript bridge held by WebFragment: share-app listing, browser and
 * share intents, saving a base64 image, and the settings window shown after a refused media
 * permission. Started activities are read from the activity's shadow queue, one per nextStarted()
 * call.
 */
package com.prinorel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.bridge.JsBridge;
import app.webview.WebFragment;

import com.prinorel.official.new88.R;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private FragmentActivity activity;
    private WebFragment fragment;
    private JsBridge bridge;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new WebFragment();
        // commitNow attaches the fragment at once, so its bridge exists when it is read on the
        // next line.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        bridge = fragment.bridge;
    }

    private Intent nextStarted() {
        // Each call removes the intent it returns, so calls must follow the order in which
        // activities were started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareAppsAreListedOncePerPackage() throws Exception {
        // Two send activities in one package must collapse into one entry carrying the package's
        // label.
        for (String name : new String[]{"Send", "SendAgain"}) {
            ResolveInfo resolve = new ResolveInfo();
            resolve.activityInfo = new ActivityInfo();
            resolve.activityInfo.packageName = "com.chat";
            resolve.activityInfo.name = name;
            resolve.nonLocalizedLabel = "Chat";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("text/plain"), resolve);
        }
        JSONArray apps = new JSONArray(bridge.getShareApps());
        assertEquals(1, apps.length());
        assertEquals("com.chat", apps.getJSONObject(0).getString("packageName"));
        assertEquals("Chat", apps.getJSONObject(0).getString("appName"));
        // The status bar height reported to the page is the y96 dimension truncated to int.
        assertEquals((int) activity.getResources().getDimension(R.dimen.y96), bridge.nativeStatusBarHeight());
    }

    @Test
    public void browserAndShareCallsStartTheirIntents() {
        bridge.openExternalBrowser("https://m.example.com/a");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://m.example.com/a", browser.getDataString());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));

        // The null part is left out, so "one" and "three" are joined by a newline inside a
        // chooser.
        bridge.shareText("one", null, "three");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("one\nthree", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The empty part is dropped as well, and the share intent is aimed at the given package
        // instead of being wrapped in a chooser.
        bridge.shareTextToApp("com.chat", "", "two", "three");
        Intent share = nextStarted();
        assertEquals("com.chat", share.getPackage());
        assertEquals("two\nthree", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void grantedImageIsSavedAsAFile() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The data-URL prefix is stripped before decoding; the saved file must hold exactly the
        // decoded bytes and end in .png.
        bridge.savaBase64Img("data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertArrayEquals(png, Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void refusedPermissionShowsTheSettingsWindow() {
        // Without a granted permission the call asks for mediaPermissions instead of saving, and
        // the request shows up as a started intent.
        bridge.savaBase64Img("AAAA");
        Intent request = nextStarted();
        assertArrayEquals(JsBridge.mediaPermissions,
                request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Request code 2 with a denial opens the window whose title comes from
        // permission_image_title.
        fragment.onRequestPermissionsResult(2, JsBridge.mediaPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_image_title),
                ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        activity.findViewById(R.id.tvSet).performClick();
        // Its button opens this app's details page in system settings, and the window is gone
        // afterwards.
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals(null, activity.findViewById(R.id.tvTitle));
    }
}
