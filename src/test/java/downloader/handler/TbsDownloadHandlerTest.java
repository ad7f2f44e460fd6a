/*
 * Robolectric tests of the core download that TbsDownloader runs when its handler gets message
 * 100. On Wi-Fi it fetches tbs_downloadurl into x5.tbs.temp in TbsApkDownloader's download dir,
 * checks it against tbs_apkfilesize, ends with x5.tbs there and an installed copy under
 * files/tbs_core with the seeded version. setUp resets the statics the downloader keeps, registers
 * disk space and seeds the preferences the download reads. startDownload runs the whole download
 * synchronously by idling the handler's looper, then returns the code left in
 * TbsPreferenceManager; each test pairs one network or server condition with the code it expects.
 */
package downloader.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import utils.LogUtils;

@RunWith(RobolectricTestRunner.class)
public class TbsDownloadHandlerTest {
    private final MockWebServer server = new MockWebServer();
    private final byte[] core = new byte[20000];
    private Context app;
    private File tbsDir;

    @Before
    public void setUp() throws Exception {
        // These classes keep static instances and counters; clearing them stops one test's
        // downloader, installer or log handler from serving the next.
        TbsPreferenceManager.instance = null;
        TbsInstaller.instance = null;
        TbsDownloader.apkDownloader = null;
        TbsDownloader.startCount = 0;
        LogUtils.handler = null;
        LogUtils.listener = null;
        app = RuntimeEnvironment.getApplication();
        tbsDir = TbsApkDownloader.getDownloadDir(app);
        tbsDir.mkdirs();
        // Every byte is 7 except the first, so data at a wrong offset is caught: a resumed tail
        // written from offset 0 would make byte 0 read 7 instead of 1.
        Arrays.fill(core, (byte) 7);
        core[0] = 1;
        // StatFs on the data directory then reports 100000 total, free and available blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // Started first because its URL goes into the preferences below.
        server.start();
        // commit() writes synchronously, so the download sees: download needed, version 45000, the
        // server's /x5.tbs URL and an expected size of 20000 bytes.
        TbsPreferenceManager.getInstance(app).preferences.edit().putBoolean("tbs_needdownload", true)
                .putInt("tbs_download_version", 45000).putString("tbs_downloadurl", server.url("/x5.tbs").toString())
                .putLong("tbs_apkfilesize", core.length).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void setWifi() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private int startDownload() {
        TbsDownloader.sAppContext = app;
        // Idling the handler's own looper runs message 100 and everything it queues there before
        // the result code is read.
        TbsDownloader.handler.sendEmptyMessage(100);
        shadowOf(TbsDownloader.handler.getLooper()).idle();
        return TbsPreferenceManager.getInstance(app).resultCode;
    }

    private void writeTemp(final int length) throws Exception {
        // Leaves the first length bytes as a partial download.
        try (FileOutputStream out = new FileOutputStream(new File(tbsDir, "x5.tbs.temp"))) {
            out.write(core, 0, length);
        }
    }

    private void assertInstalled() throws Exception {
        assertArrayEquals(core, Files.readAllBytes(new File(tbsDir, "x5.tbs").toPath()));
        assertArrayEquals(core, Files.readAllBytes(new File(app.getFilesDir(), "tbs_core/x5.tbs").toPath()));
        // Both files must match and the installed version is the 45000 seeded in setUp; -317 is
        // also saved as tbs_download_errcode.
        assertEquals(45000, TbsInstaller.getInstance().getInstalledVersion(app));
        assertEquals(-317, TbsPreferenceManager.getInstance(app).preferences.getInt("tbs_download_errcode", 0));
    }

    @Test
    public void wifiDownloadLandsAndInstallsCore() throws Exception {
        setWifi();
        server.enqueue(new MockResponse().setBody(new Buffer().write(core)));
        assertEquals(-317, startDownload());
        // With no temp file the request still carries a range, from byte 0.
        assertEquals("bytes=0-", server.takeRequest().getHeader("Range"));
        assertInstalled();
    }

    @Test
    public void partialTempFileIsResumedWithRange() throws Exception {
        setWifi();
        writeTemp(5000);
        // Answers the range with the remaining 15000 bytes; the 5000 on disk plus these must make
        // the full 20000.
        server.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(core, 5000, core.length - 5000)));
        assertEquals(-317, startDownload());
        assertEquals("bytes=5000-", server.takeRequest().getHeader("Range"));
        assertInstalled();
    }

    @Test
    public void notOnWifiSendsNoRequest() {
        // Without setWifi the shadow's default network is not treated as Wi-Fi: the run ends with
        // -220 before any request.
        assertEquals(-220, startDownload());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void switchToMobileNetworkStopsAsNotWifi() {
        setWifi();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(final RecordedRequest request) {
                // Switches to mobile while the server is answering, so the network check during
                // the transfer sees mobile.
                shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
                return new MockResponse().setBody(new Buffer().write(core));
            }
        });
        assertEquals(-324, startDownload());
        // Exactly one request: the download is not retried after the switch.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void sizeMismatchFails() {
        setWifi();
        // Expects one byte more than is served, 20001 against 20000.
        TbsPreferenceManager.getInstance(app).preferences.edit().putLong("tbs_apkfilesize", core.length + 1).commit();
        server.enqueue(new MockResponse().setBody(new Buffer().write(core)));
        assertEquals(-310, startDownload());
        assertFalse(new File(app.getFilesDir(), "tbs_core/x5.tbs").exists());
    }

    @Test
    public void rangeNotSatisfiableDeletesUnverifiedTemp() throws Exception {
        setWifi();
        writeTemp(5000);
        // The server rejects the range asked for the 5000-byte temp; the unverified temp is
        // deleted rather than resumed again.
        server.enqueue(new MockResponse().setResponseCode(416));
        assertEquals(-313, startDownload());
        assertFalse(new File(tbsDir, "x5.tbs.temp").exists());
    }

    @Test
    public void mainHandlerCallsListenerAndRunsRunnable() {
        // An array, because the lambdas can change elements of an effectively final reference but
        // not a local int.
        final int[] calls = new int[2];
        // Sets up LogUtils.handler again after setUp cleared it.
        LogUtils.init(app);
        LogUtils.listener = () -> calls[0]++;
        LogUtils.log("TbsDownload", "step", true);
        // Message 501 with a Runnable as obj makes the handler run it.
        LogUtils.handler.obtainMessage(501, (Runnable) () -> calls[1]++).sendToTarget();
        ShadowLooper.idleMainLooper();
        // After the main looper idles, the listener and the runnable have each run once.
        assertArrayEquals(new int[] {1, 1}, calls);
    }
}
