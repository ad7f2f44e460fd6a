/*
 * Process-wide download state: the app context, one lazily created TbsApkDownloader, flags for a
 * running or paused download, and a TbsDownloadHandler on its own background thread. needDownload
 * decides from stored preferences and the installed core version whether a new core is wanted, and
 * records an error code for each refusal. sAppContext must be set before prepareDownload or
 * needDownload run.
 */
package downloader.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.text.TextUtils;

import utils.LogUtils;

public final class TbsDownloader {
    public static Context sAppContext;
    public static TbsApkDownloader apkDownloader;
    public static boolean isDownloading;
    public static boolean isPaused;
    public static int startCount;
    public static final TbsDownloadHandler handler;

    static {
        // The thread starts when the class loads, so messages such as 103 from
        // TbsInstaller.initialize are handled off the main thread.
        final HandlerThread thread = new HandlerThread("TbsHandlerThread");
        thread.start();
        handler = new TbsDownloadHandler(thread.getLooper(), 0);
    }

    public static synchronized void prepareDownload() {
        // Synchronized so callers on different threads share one downloader.
        if (apkDownloader == null) {
            apkDownloader = new TbsApkDownloader(sAppContext);
        }
    }

    public static boolean needDownload(final boolean isStart, final boolean forceDownload, final boolean needUrl) {
        final TbsPreferenceManager manager = TbsPreferenceManager.getInstance(sAppContext);
        final SharedPreferences preferences = manager.preferences;
        final int downloadVersion = preferences.getInt("tbs_download_version", 0);
        final int localVersion = TbsInstaller.getInstance().getInstalledVersion(sAppContext);
        LogUtils.i("TbsDownload", "[TbsDownloader.needDownload] isStart=" + isStart + " forceDownload=" + forceDownload
                + " downloadVersion=" + downloadVersion + " localVersion=" + localVersion);
        // A forced download skips every check below, so no error code is set.
        if (forceDownload) {
            return true;
        }
        if (!preferences.getBoolean("tbs_needdownload", false)) {
            manager.setErrorCode(-130);
            return false;
        }
        // Example: stored 45 and installed 45 refuse, while 46 over 45 goes ahead; with no core
        // installed the local version is 0, so any positive stored version passes.
        if (downloadVersion <= localVersion) {
            manager.setErrorCode(-131);
            return false;
        }
        if (needUrl && TextUtils.isEmpty(preferences.getString("tbs_downloadurl", null))) {
            manager.setErrorCode(-132);
            return false;
        }
        return true;
    }

    public static boolean isMobileNetworkAllowed(final Context context) {
        // Defaults to false, so downloads over a mobile network stay off unless the key is stored
        // as true.
        return TbsPreferenceManager.getInstance(context).preferences.getBoolean("tbs_download_mobile", false);
    }
}
