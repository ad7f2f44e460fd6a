/*
 * Asserts nothing; its output is the three printed lines, so it fails only when startup itself
 * throws.
 */
package com.prinorel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.prinorel.activity.MainActivity;
import com.prinorel.common.constant.HttpServiceHost;
import com.prinorel.service.MyFirebaseMessagingService;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start (left out of the test run): MyApp, MainActivity and the push service under
 * Robolectric against the backend named by -Dbackend, printing what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Without -Dbackend, the current BASE_URL is kept.
        HttpServiceHost.BASE_URL = System.getProperty("backend", HttpServiceHost.BASE_URL);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildService(MyFirebaseMessagingService.class).create();
        // Waits until the web fragment's WebView has been asked to load some URL.
        Wait.until(() -> shadowOf(activity.webFragment.webView).getLastLoadedUrl() != null);
        // Then about one second of 50 ms rounds, idling the main looper and sleeping, so replies
        // from background threads can post back and an update dialog can appear.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Only the most recent dialog is reported, and only as showing or not.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("backend: " + HttpServiceHost.BASE_URL);
        System.out.println("WebView loaded: " + shadowOf(activity.webFragment.webView).getLastLoadedUrl());
        System.out.println("update dialog: " + (dialog != null && dialog.isShowing() ? "showing" : "not shown"));
    }
}
