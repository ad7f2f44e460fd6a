/*
 * Holds the state of one core download into filesDir/tbs_download: the URL and its backup list,
 * the current HttpURLConnection, retry counters, redirect state, expected length and a
 * TbsDownloadRecord that collects the outcome. initHttpRequest must run before initRequestHeaders
 * or closeHttpRequest, since both use httpRequest. Failures go through sleepBeforeRetry and
 * switchToBackupUrl, and updateDownloadSpeed samples the read rate. A finished download goes
 * through verifyDownload on x5.tbs.temp, then completeDownload renames and installs it.
 * finishDownload drops the connection and clears TbsDownloader.isDownloading.
 */
package downloader.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import utils.LogUtils;
import utils.TbsFileUtils;
import utils.TbsNetworkUtils;
import utils.TbsStorageUtils;

public final class TbsApkDownloader {
    public final Context context;
    public final File tbsDir;
    public final TbsDownloadRecord record;
    public String downloadUrl;
    /**
     * Must be non-null before switchToBackupUrl runs; retryIndex walks it once, front to back.
     */
    public String[] backupUrls;
    public int retryIndex;
    /**
     * Redirect target, since the connection is set not to follow redirects itself.
     */
    public String location;
    public String currentUrl;
    /**
     * Set by closeHttpRequest or by an interrupted retry wait.
     */
    public boolean canceled;
    public boolean redirected;
    public boolean success;
    public boolean downloadStarted;
    public HttpURLConnection httpRequest;
    public int retryTimes;
    public int retryCount;
    public int maxRetry;
    /**
     * Wait between retries when no Retry-After value is given.
     */
    public int retryDelayMillis = 20000;
    /**
     * -1 means unknown; verifyDownload skips the length check for any value of 0 or less.
     */
    public long contentLength = -1L;
    /**
     * Bytes read since the last speed sample; reset each time a sample is taken.
     */
    public long speedBytes;

    public TbsApkDownloader(final Context context) {
        this.context = context;
        tbsDir = getDownloadDir(context);
        tbsDir.mkdirs();
        record = new TbsDownloadRecord(context);
    }

    public static File getDownloadDir(final Context context) {
        return new File(context.getFilesDir(), "tbs_download");
    }

    public void initHttpRequest(final String url) throws IOException {
        // Any earlier connection is dropped first, so each downloader has at most one open
        // request.
        if (httpRequest != null) {
            httpRequest.disconnect();
        }
        httpRequest = (HttpURLConnection) new URL(url).openConnection();
        httpRequest.setConnectTimeout(20000);
        httpRequest.setReadTimeout(20000);
        // redirects are followed by the download loop (Location)
        httpRequest.setInstanceFollowRedirects(false);
    }

    public void initRequestHeaders() {
        httpRequest.setRequestProperty("User-Agent", "TbsDownloader " + context.getPackageName());
        httpRequest.setRequestProperty("Cache-Control", "no-cache");
    }

    // stops the running request: the download loop ends as canceled
    public void closeHttpRequest() {
        canceled = true;
        // Throws NullPointerException if no request was made yet or finishDownload already cleared
        // it.
        httpRequest.disconnect();
    }

    public void reportResult(final String detail, final int code, final boolean isFinal) {
        record.errorCode = code;
        record.failDetail = detail;
        LogUtils.log("TbsDownload", "[TbsApkDownloader.reportResult] code=" + code + " detail=" + detail, isFinal);
    }

    public boolean isWifiAvailable() {
        return TbsNetworkUtils.getNetworkType(context) == 3;
    }

    public boolean isNetworkAvailable() {
        return TbsNetworkUtils.getNetworkType(context) != 0;
    }

    public boolean switchToBackupUrl() {
        // Returns false once every backup has been tried; with two backups, calls 1 and 2 switch
        // and call 3 fails.
        if (retryIndex >= backupUrls.length) {
            return false;
        }
        downloadUrl = backupUrls[retryIndex++];
        LogUtils.i("TbsDownload", "[TbsApkDownloader.switchToBackupUrl] url=" + downloadUrl);
        // The per-URL state is reset so the new URL starts fresh: no redirect, unknown length,
        // zero retry counters and no partial temp file, while a finished x5.tbs is kept.
        location = null;
        redirected = false;
        contentLength = -1L;
        retryTimes = 0;
        retryCount = 0;
        deleteDownloadFile(false);
        return true;
    }

    // retryAfterSeconds > 0 (a 503's Retry-After) or else retryDelayMillis
    public void sleepBeforeRetry(final long retryAfterSeconds) {
        retryTimes++;
        // Example: Retry-After 5 gives 5000 ms, while 0 or a negative value falls back to
        // retryDelayMillis, 20000 by default.
        final long delay = retryAfterSeconds > 0L ? retryAfterSeconds * 1000L : retryDelayMillis;
        LogUtils.i("TbsDownload", "[TbsApkDownloader.sleepBeforeRetry] retryTimes=" + retryTimes + " delay=" + delay);
        try {
            Thread.sleep(delay);
        }
        catch (InterruptedException e) {
            // An interrupt ends the wait early and marks the download canceled.
            canceled = true;
        }
    }

    /**
     * since is the start of the current sample window; the caller keeps the returned value and
     * passes it back in. Example: 300000 bytes over 1500 ms set speed to 200000 bytes per second
     * and start a new window now. Under 1000 ms the bytes pile up and since comes back unchanged.
     */
    public long updateDownloadSpeed(final long since, final int read) {
        speedBytes += read;
        final long now = System.currentTimeMillis();
        if (now - since < 1000L) {
            return since;
        }
        record.speed = speedBytes * 1000L / (now - since);
        speedBytes = 0L;
        return now;
    }

    // the temp file against contentLength and tbs_apkfilesize (and, for a known response code, its versionCode)
    public boolean verifyDownload(final boolean isKnownResponseCode) {
        final File tempFile = new File(tbsDir, "x5.tbs.temp");
        final long length = tempFile.length();
        final SharedPreferences preferences = TbsPreferenceManager.getInstance(context).preferences;
        final long apkFileSize = preferences.getLong("tbs_apkfilesize", 0L);
        // A zero or missing expected length is skipped. Example: a 5000-byte temp file passes with
        // contentLength -1 and tbs_apkfilesize 5000 but fails at 4999 bytes, and an empty file
        // always fails.
        boolean verified = length > 0L && (contentLength <= 0L || length == contentLength) && (apkFileSize == 0L || length == apkFileSize);
        if (verified && isKnownResponseCode) {
            // The version read from the temp APK must equal tbs_download_version; a missing key
            // compares against 0.
            verified = TbsStorageUtils.getApkVersion(context, tempFile) == preferences.getInt("tbs_download_version", 0);
        }
        LogUtils.i("TbsDownload", "[TbsApkDownloader.verifyDownload] length=" + length + " contentLength=" + contentLength
                + " tbsApkFileSize=" + apkFileSize + " verified=" + verified);
        return verified;
    }

    public void completeDownload() {
        LogUtils.log("TbsDownload", "STEP 2/2 installing " + new File(tbsDir, "x5.tbs"), true);
        // installDownloadFile renames x5.tbs.temp to x5.tbs and then calls installCore.
        TbsInstaller.installDownloadFile(context);
    }

    public void deleteDownloadFile(final boolean deleteApk) {
        // Only the temp file is removed unless deleteApk is true, so a retry or URL switch keeps
        // an already completed x5.tbs.
        TbsFileUtils.deleteFile(new File(tbsDir, "x5.tbs.temp"), false, false);
        if (deleteApk) {
            TbsFileUtils.deleteFile(new File(tbsDir, "x5.tbs"), false, false);
        }
    }

    public void finishDownload() {
        if (httpRequest != null) {
            httpRequest.disconnect();
            httpRequest = null;
        }
        // Resets the shared running-download flag once the connection is released.
        TbsDownloader.isDownloading = false;
        LogUtils.log("TbsDownload", "[TbsApkDownloader.finishDownload] code=" + TbsPreferenceManager.getInstance(context).resultCode, true);
    }

    public static String throwableToString(final Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    /**
     * Closes without throwing, so a failed close cannot hide the caller's own result, as in
     * tryLockInstall's cleanup.
     */
    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch (IOException e) {
                // ignored
            }
        }
    }
}
