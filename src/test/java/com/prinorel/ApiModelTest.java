/*
 * Runs ApiModel against a MockWebServer, checking both the parsed responses and the JSON bodies
 * the model posts. Each test enqueues canned replies, then reads the recorded requests back in
 * arrival order.
 */
package com.prinorel;

import static org.junit.Assert.assertEquals;

import com.prinorel.common.constant.HttpServiceHost;
import com.prinorel.common.constant.WebBean;
import com.prinorel.common.mvp.model.ApiModel;
import com.prinorel.common.mvp.model.Response;

import io.reactivex.rxjava3.core.Flowable;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiModelTest {
    private final MockWebServer server = new MockWebServer();
    private ApiModel model;

    @Before
    public void setUp() throws Exception {
        server.start();
        // BASE_URL points at the mock server before ApiModel is built, so every request lands
        // there.
        HttpServiceHost.BASE_URL = server.url("/").toString();
        model = new ApiModel(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Subscribes, keeps the first emitted Response and waits through Wait.until until one has
     * arrived.
     */
    private <T> Response<T> call(Flowable<Response<T>> flowable) throws InterruptedException {
        AtomicReference<Response<T>> reply = new AtomicReference<>();
        flowable.subscribe(reply::set);
        Wait.until(() -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void appDetailPostsTheMapAndParsesTheBean() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"code\":200,\"msg\":\"ok\",\"data\":{\"url\":\"https://page\",\"appDownloads\":\"1.0.9\",\"topUrl\":\"a.apk\"}}"));
        HashMap<String, String> map = new HashMap<>();
        map.put("packageName", "pkg");
        // The data object must map url, appDownloads and topUrl into the WebBean fields of the
        // same names.
        WebBean bean = call(model.appDetail(map)).data;
        assertEquals("https://page", bean.url);
        assertEquals("1.0.9", bean.appDownloads);
        assertEquals("a.apk", bean.topUrl);
        RecordedRequest request = server.takeRequest();
        assertEquals("/app/detail", request.getPath());
        // The request map is posted as a JSON body on the bare path, not as query parameters.
        assertEquals("pkg", new JSONObject(request.getBody().readUtf8()).getString("packageName"));
    }

    @Test
    public void addTokenAndInstallDataPostTheirJson() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"msg\":\"ok\",\"data\":\"done\"}"));
        // One reply per call: MockWebServer hands them out in the order they were enqueued.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"msg\":\"ok\",\"data\":\"done\"}"));
        assertEquals("done", call(model.addToken("tok", "pkg")).data);
        assertEquals("done", call(model.addInstallData("{\"af_status\":\"Organic\"}", "https://src")).data);
        // The first recorded request is addToken's, carrying token and packageName.
        JSONObject token = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertEquals("tok", token.getString("token"));
        assertEquals("pkg", token.getString("packageName"));
        RecordedRequest install = server.takeRequest();
        assertEquals("/app/addInstallData", install.getPath());
        JSONObject body = new JSONObject(install.getBody().readUtf8());
        // conversionData arrives as a JSON string holding the raw text, not as a nested object,
        // and the second argument is posted as source_url.
        assertEquals("{\"af_status\":\"Organic\"}", body.getString("conversionData"));
        assertEquals("https://src", body.getString("source_url"));
    }
}
