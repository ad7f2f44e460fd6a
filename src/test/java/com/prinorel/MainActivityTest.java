/*
 * Robolectric tests that start MainActivity against a local MockWebServer and check what it does
 * with the /app/detail answer and with a push token. setUp points HttpServiceHost.BASE_URL at the
 * server. The server's dispatcher records every request body by path and answers /app/detail with
 * a page URL and the version held in the version field. start() pumps the main looper until the
 * WebView has loaded a URL, after which the page, the update dialog and the recorded requests can
 * be checked.
 */
package com.prinorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;

import app.config.AppConfig;

import com.appsflyer.AppsFlyerLib;
import com.prinorel.ViewModel.TokenLiveData;
import com.prinorel.activity.MainActivity;
import com.prinorel.common.constant.HttpServiceHost;
import com.prinorel.service.MyFirebaseMessagingService;

import dialogs.UpdateDialog;
import downloader.handler.ConversionListener;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Written on the server's thread and read on the test thread, hence the concurrent map; a
     * later request to the same path replaces the earlier body.
     */
    private final Map<String, String> sent = new ConcurrentHashMap<>();
    /**
     * Read only when /app/detail is requested, so a test must change it before start(); 1.0.8
     * brings up the update dialog and 1.0.7 does not.
     */
    private String version = "1.0.8";

    @Before
    public void setUp() throws Exception {
        // Both are static singletons; clearing them keeps an earlier test's config and token out
        // of this one.
        AppConfig.instance = null;
        TokenLiveData.getInstance().setValue(null);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Reading the body consumes it, so it is stored once here for the JSON assertions
                // to parse later.
                sent.put(request.getPath(), request.getBody().readUtf8());
                String data = request.getPath().equals("/app/detail")
                        ? "{\"url\":\"https://m.example.com/home\",\"appDownloads\":\"" + version + "\",\"topUrl\":\"new.apk\"}"
                        : "\"ok\"";
                // Every answer is wrapped as code 200 plus data; only /app/detail gets an object
                // (url, appDownloads, topUrl), other paths such as /app/addToken get the string
                // ok.
                return new MockResponse().setBody("{\"code\":200,\"msg\":\"success\",\"data\":" + data + "}");
            }
        });
        server.start();
        // The activity's requests resolve against this base, so it must be set before start()
        // builds the activity.
        HttpServiceHost.BASE_URL = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(() -> shadowOf(activity.webFragment.webView).getLastLoadedUrl() != null);
        return activity;
    }

    @Test
    public void startLoadsThePageFromAppDetailAndOffersTheNewerVersion() throws Exception {
        // Checked before start(), so the start listener was registered before this test built any
        // activity; 14 is compared as it stands.
        assertEquals(14, ((ConversionListener) AppsFlyerLib.getInstance().startListener).mode);
        MainActivity activity = start();
        assertEquals("https://m.example.com/home", shadowOf(activity.webFragment.webView).getLastLoadedUrl());
        assertTrue(shadowOf(activity.webFragment.webView).getJavascriptInterface("JSBridge") != null);
        assertEquals(activity.getPackageName(), new JSONObject(sent.get("/app/detail")).getString("packageName"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog appears because 1.0.8 in the answer counts as newer than the installed
        // version.
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
    }

    @Test
    public void sameVersionShowsNoUpdate() throws Exception {
        version = "1.0.7";
        start();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pushTokenIsStoredPublishedAndSentToTheBackend() throws Exception {
        start();
        // Creating the service fetches the token; Task hands the result to its listener only when
        // the main looper next idles.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        ShadowLooper.idleMainLooper();
        String token = ((SharedPreferences) AppConfig.getInstance().target).getString("GOOGLE_MSG_TOKEN", "");
        assertFalse(token.isEmpty());
        // The token is already saved under GOOGLE_MSG_TOKEN but not yet published, so publishing
        // waits for a delayed main-looper post.
        assertEquals(null, TokenLiveData.getInstance().getValue());
        // Advancing the main looper by 500 ms runs that post, after which the LiveData holds the
        // same token.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(token, TokenLiveData.getInstance().getValue());
        // The upload to /app/addToken completes asynchronously, so the test polls until its body
        // is recorded.
        Wait.until(() -> sent.containsKey("/app/addToken"));
        assertEquals(token, new JSONObject(sent.get("/app/addToken")).getString("token"));
    }
}
