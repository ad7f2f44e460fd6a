/*
 * Runs on a Looper thread and dispatches each message according to a mode fixed at construction.
 * Mode 0 drives the download and install flow; any other mode only fires the listener event (500)
 * or runs a posted Runnable (501). In mode 0, message 100 decides whether a download should start
 * and queues message 101. Message 101 takes a file lock, streams the package into a temp file with
 * resume, redirect, retry and backup-URL handling, then verifies, counts and reports the result.
 * Messages 102 and 103 clean up a leftover package and resume an interrupted install or copy.
 * State is shared through static fields of TbsDownloader and TbsInstaller and the
 * TbsPreferenceManager store, where each outcome leaves an error code.
 */
package downloader.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.channels.FileLock;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLHandshakeException;

import utils.LogUtils;
import utils.TbsFileUtils;
import utils.TbsNetworkUtils;
import utils.TbsStorageUtils;

/**
 * Every message is handled on the thread of the supplied Looper, one at a time in queue order, so
 * the long download in message 101 blocks every later message on the same queue until it returns.
 */
public final class TbsDownloadHandler extends Handler {
    /**
     * Read on every message: 0 routes to handleDownloadMessage and any other value to the small
     * event/Runnable path. Being final, the routing never changes for the life of the handler.
     */
    public final int mode;

    public TbsDownloadHandler(final Looper looper, final int mode) {
        super(looper);
        this.mode = mode;
    }

    @Override
    public final void handleMessage(final Message message) {
        // In a non-zero mode, any what other than 500 or 501 is dropped without effect.
        switch (mode) {
            case 0:
                handleDownloadMessage(message);
                return;
            default:
                final int what = message.what;
                if (what == 500) {
                    // The static listener is copied into a local once, so the null check and the
                    // call always use the same reference even if the field is replaced meanwhile.
                    final TbsDownloadListener listener = LogUtils.listener;
                    if (listener != null) {
                        listener.onEvent();
                    }
                }
                else if (what == 501) {
                    // The instanceof test drops a message whose obj is null or not a Runnable
                    // instead of failing on the cast.
                    final Object obj = message.obj;
                    if (obj instanceof Runnable) {
                        ((Runnable) obj).run();
                    }
                }
        }
    }

    /**
     * Dispatches mode-0 messages by what, and unknown values fall through to the default and do
     * nothing. The whole switch sits in one try so that any Throwable, checked or not, leaves
     * through sneakyThrow unchanged.
     */
    private final void handleDownloadMessage(final Message message) {
        try {
            final int what = message.what;
            switch (what) {
                // Only logs the downloading flag when an apk downloader exists. The flag is read
                // under the TbsDownloader class monitor, the same one that case 100 holds while it
                // starts or refuses a download. The "isPause=false" part of the message is fixed
                // text.
                case 109: {
                    if (TbsDownloader.apkDownloader != null) {
                        final StringBuilder sb = new StringBuilder("resumeDownload,isPause=falseisDownloading=");
                        final boolean isDownloading;
                        synchronized (TbsDownloader.class) {
                            LogUtils.i("TbsDownload", "[TbsDownloader.isDownloading] is " + TbsDownloader.isDownloading);
                            isDownloading = TbsDownloader.isDownloading;
                        }
                        LogUtils.i("TbsDownload", sb.append(isDownloading).toString());
                    }
                    break;
                }
                // Resets the stored configuration only when an application context has already
                // been set; before that, the message is a no-op.
                case 110: {
                    final Context sAppContext = TbsDownloader.sAppContext;
                    if (sAppContext != null) {
                        TbsPreferenceManager.getInstance(sAppContext).resetConfig();
                    }
                    break;
                }
                // The first policy and need check runs outside the lock, so the usual "nothing to
                // do" case never contends for the TbsDownloader class monitor. The third argument
                // to needDownload comes from arg2, where 1 means true.
                case 100: {
                    final boolean needDownload = TbsDownloader.needDownload(true, false, message.arg2 == 1);
                    if (DownloadPolicy.isDownloadAllowed(TbsDownloader.sAppContext) && needDownload) {
                        final Context context = TbsDownloader.sAppContext;
                        synchronized (TbsDownloader.class) {
                            // Because of the && short-circuit, startCount only advances while the
                            // policy allows downloads. The first start moves it from 0 to 1 and
                            // proceeds, and any second start in the same process moves it to 2 and
                            // is refused with the flag cleared. No message 101 is queued in that
                            // case.
                            if (DownloadPolicy.isDownloadAllowed(context) && ++TbsDownloader.startCount > 1) {
                                LogUtils.w("TbsDownload", "[Warning] for privacy security, TBS Only allow startDownload 1 times each process");
                                TbsDownloader.isDownloading = false;
                            }
                            else {
                                // From here on, every later step and message uses the application
                                // context of the caller's context rather than the caller's context
                                // itself.
                                TbsDownloader.sAppContext = context.getApplicationContext();
                                LogUtils.init(TbsDownloader.sAppContext);
                                final TbsPreferenceManager instance = TbsPreferenceManager.getInstance(TbsDownloader.sAppContext);
                                // -200 is stored first, so it stays as the recorded code unless
                                // one of the later steps overwrites it with its own result.
                                instance.setErrorCode(-200);
                                LogUtils.i("TbsDownload", "[TbsDownloader.startDownload] sAppContext=" + TbsDownloader.sAppContext);
                                // The installer is initialised before the download file is
                                // renamed, because renameDownloadFile runs against the same
                                // TbsInstaller singleton.
                                TbsInstaller.getInstance().initialize(context, TbsConfig.initMode == 0);
                                TbsInstaller.getInstance();
                                final int renameResult = TbsInstaller.renameDownloadFile(context);
                                LogUtils.i("TbsDownload", "[TbsDownloader.needDownload],renameRet=" + renameResult);
                                // A negative rename result aborts the start: the code becomes
                                // -128, the flag is cleared and no download message is sent.
                                if (renameResult < 0) {
                                    instance.setErrorCode(-128);
                                    TbsDownloader.isDownloading = false;
                                    LogUtils.i("TbsDownload", "[TbsDownloader.needDownload],needReNameFile=" + renameResult);
                                }
                                else {
                                    // The flag is raised before prepareDownload, so a pause
                                    // observed straight after it is reported as -202 with the flag
                                    // lowered again.
                                    TbsDownloader.isDownloading = true;
                                    TbsDownloader.prepareDownload();
                                    if (TbsDownloader.isPaused) {
                                        instance.setErrorCode(-202);
                                        TbsDownloader.isDownloading = false;
                                    }
                                    else {
                                        // Pending 100 and 101 messages are removed first, so
                                        // exactly one download message sits in the queue; a
                                        // duplicate would run the whole download loop a second
                                        // time. arg1 is set to 0 because case 101 treats 1 as
                                        // forced. The token in obj is never read by case 101.
                                        TbsDownloader.handler.removeMessages(101);
                                        TbsDownloader.handler.removeMessages(100);
                                        final Message downloadMessage = Message.obtain(TbsDownloader.handler, 101, DownloadPolicy.downloadToken);
                                        downloadMessage.arg1 = 0;
                                        downloadMessage.sendToTarget();
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                // Three gates run before any network traffic: the network type must be 3, the
                // lock-file stream must open, and the lock must be taken. Each failure stores its
                // own code (-220, -204 or -203), clears the flag and returns. On the -203 path the
                // stream is closed here because there is no lock to release later.
                case 101: {
                    final TbsPreferenceManager instance = TbsPreferenceManager.getInstance(TbsDownloader.sAppContext);
                    // Any network type other than 3 ends the request; the log message calls this
                    // case not wifi.
                    if (TbsNetworkUtils.getNetworkType(TbsDownloader.sAppContext) != 3) {
                        LogUtils.i("TbsDownload", "not wifi,no need send request");
                        instance.setErrorCode(-220);
                        TbsDownloader.isDownloading = false;
                        LogUtils.i("QbSdk", "onInstallFinish errCode is 243");
                        TbsDownloader.isDownloading = false;
                        return;
                    }
                    LogUtils.i("TbsDownload", "---getting download file lock...");
                    final FileOutputStream lockStream = TbsFileUtils.getLockFileStream(TbsDownloader.sAppContext, "tbs_download_lock_file");
                    if (lockStream == null) {
                        instance.setErrorCode(-204);
                        TbsDownloader.isDownloading = false;
                        LogUtils.log("QbSdk", "onInstallFinish errCode is 243", true);
                        TbsDownloader.isDownloading = false;
                        LogUtils.w("TbsDownload", "download file-lock file io exception");
                        return;
                    }
                    // A null lock is treated as another holder already downloading, as the log
                    // says. The stream is then closed by hand, because the release at the end of
                    // this case is never reached.
                    final FileLock lock = TbsFileUtils.tryLock(lockStream);
                    if (lock == null) {
                        LogUtils.i("TbsDownload", "download file-lock locked, core is downloading");
                        instance.setErrorCode(-203);
                        try {
                            lockStream.close();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        TbsDownloader.isDownloading = false;
                        LogUtils.i("QbSdk", "onInstallFinish errCode is 243");
                        TbsDownloader.isDownloading = false;
                        return;
                    }
                    // A forced download comes from arg1 == 1. It skips the daily-flow, free-space
                    // and mobile-network checks, ignores backup URLs, and gets a maxRetry of 1
                    // instead of 5.
                    final boolean forceDownload = message.arg1 == 1;
                    if (TbsDownloader.needDownload(false, forceDownload, true)) {
                        // For a forced download, copyCore runs first, with the version stored
                        // under tbs_download_version (0 if absent), before any bytes are fetched.
                        if (forceDownload) {
                            TbsInstaller.getInstance();
                            final Context sAppContext = TbsDownloader.sAppContext;
                            final int downloadVersion = TbsPreferenceManager.getInstance(sAppContext).preferences.getInt("tbs_download_version", 0);
                            TbsInstaller.copyCore(sAppContext, downloadVersion);
                        }
                        // Even when needDownload agrees, nothing is fetched unless the stored
                        // tbs_needdownload flag is true; otherwise the outcome is -133.
                        if (instance.preferences.getBoolean("tbs_needdownload", false)) {
                            TbsPreferenceManager.getInstance(TbsDownloader.sAppContext).setErrorCode(-215);
                            LogUtils.i("TbsDownload", "start download in apk downloader...");
                            final TbsApkDownloader tbsApkDownloader = TbsDownloader.apkDownloader;
                            TbsInstaller.getInstance();
                            final Context context = tbsApkDownloader.context;
                            // An install already in progress blocks a normal download with -322. A
                            // forced download goes ahead regardless.
                            if (TbsInstaller.isInstalling(context) && !forceDownload) {
                                TbsDownloader.isDownloading = false;
                                TbsPreferenceManager.getInstance(context).setErrorCode(-322);
                                TbsDownloader.isDownloading = false;
                            }
                            else {
                                // A stored tbs_responsecode of 1, 2 or 4 sets isKnownResponseCode.
                                // The flag is passed to every verifyDownload call and selects
                                // resultType once the loop ends.
                                final int responseCodeSetting = TbsPreferenceManager.getInstance(context).preferences.getInt("tbs_responsecode", 0);
                                final boolean isKnownResponseCode = responseCodeSetting == 1 || responseCodeSetting == 2 || responseCodeSetting == 4;
                                tbsApkDownloader.downloadUrl = TbsPreferenceManager.getInstance(context).preferences.getString("tbs_downloadurl", null);
                                final String backupUrlStrings = TbsPreferenceManager.getInstance(context).preferences.getString("tbs_downloadurl_list", null);
                                LogUtils.log("TbsDownload", "backupUrlStrings:" + backupUrlStrings, true);
                                // The backup list and its index are cleared on every start, so a
                                // list from an earlier run is never reused. The list is loaded
                                // only for non-forced downloads: "a;b" becomes two URLs, while a
                                // blank or whitespace-only value leaves it null.
                                tbsApkDownloader.backupUrls = null;
                                tbsApkDownloader.retryIndex = 0;
                                if (!forceDownload && backupUrlStrings != null && !"".equals(backupUrlStrings.trim())) {
                                    tbsApkDownloader.backupUrls = backupUrlStrings.trim().split(";");
                                }
                                LogUtils.i("TbsDownload", "[TbsApkDownloader.startDownload] mDownloadUrl=" + tbsApkDownloader.downloadUrl
                                        + " backupUrlStrings=" + backupUrlStrings + " mLocation=" + tbsApkDownloader.location
                                        + " mCanceled=" + tbsApkDownloader.canceled + " mHttpRequest=" + tbsApkDownloader.httpRequest);
                                // With neither a configured URL nor a pending redirect location
                                // there is nothing to request, so the run ends with -302.
                                if (tbsApkDownloader.downloadUrl == null && tbsApkDownloader.location == null) {
                                    TbsPreferenceManager.getInstance(context).setErrorCode(-302);
                                    TbsDownloader.isDownloading = false;
                                }
                                else if (tbsApkDownloader.httpRequest == null || tbsApkDownloader.canceled) {
                                    // Per-run state is reset. contentLength -1 means the total is
                                    // unknown, and clearing location makes the first attempt use
                                    // downloadUrl.
                                    tbsApkDownloader.retryTimes = 0;
                                    tbsApkDownloader.retryCount = 0;
                                    tbsApkDownloader.contentLength = -1L;
                                    tbsApkDownloader.location = null;
                                    tbsApkDownloader.redirected = false;
                                    tbsApkDownloader.canceled = false;
                                    tbsApkDownloader.success = false;
                                    tbsApkDownloader.downloadStarted = false;
                                    LogUtils.log("TbsDownload", "STEP 1/2 begin downloading...", true);
                                    // Both values are read once per run. The local downloadFlow
                                    // then accumulates the bytes received and is written back in
                                    // the finally block after each attempt.
                                    final long maxFlow = TbsPreferenceManager.getInstance(context).getMaxFlow();
                                    long downloadFlow = TbsPreferenceManager.getInstance(context).preferences.getLong("tbs_downloadflow", 0L);
                                    tbsApkDownloader.maxRetry = forceDownload ? 1 : 5;
                                    // Holds the final result as 0 or 1. It is set by the
                                    // verification paths and by the 416 branch, and is what gets
                                    // recorded and counted after the loop.
                                    int downloadSuccess = 0;
                                    TbsDownloadRecord record;
                                    downloadLoop:
                                    while (true) {
                                        final int retryTimes = tbsApkDownloader.retryTimes;
                                        final int maxRetry = tbsApkDownloader.maxRetry;
                                        record = tbsApkDownloader.record;
                                        // The limit is exceeded only when retryTimes is strictly
                                        // greater. With maxRetry 5, a value of 5 still makes an
                                        // attempt and 6 ends the run with -305.
                                        if (retryTimes > maxRetry) {
                                            TbsPreferenceManager.getInstance(context).setErrorCode(-305);
                                            break;
                                        }
                                        // retryCount grows by one for each followed Location
                                        // header. After nine redirects it is 9, which is above 8,
                                        // so the run is reported as 123 and stops with -306.
                                        if (tbsApkDownloader.retryCount > 8) {
                                            tbsApkDownloader.reportResult(null, 123, true);
                                            TbsPreferenceManager.getInstance(context).setErrorCode(-306);
                                            break;
                                        }
                                        long currentTimeMillis = System.currentTimeMillis();
                                        try {
                                            if (!forceDownload) {
                                                // Flow is limited per rolling window of 86,400,000
                                                // ms, which is 24 hours. Once a window has passed,
                                                // the start time and stored flow are reset and
                                                // committed, and the limit check is skipped for this
                                                // attempt. Inside a window, a flow already at or
                                                // above maxFlow stops the run with -307 before any
                                                // request is made.
                                                if (currentTimeMillis - TbsPreferenceManager.getInstance(context).preferences.getLong("tbs_downloadstarttime", 0L) > 86400000L) {
                                                    LogUtils.i("TbsDownload", "[TbsApkDownloader.startDownload] OVER DOWNLOAD_PERIOD");
                                                    TbsPreferenceManager.getInstance(context).map.put("tbs_downloadstarttime", currentTimeMillis);
                                                    TbsPreferenceManager.getInstance(context).map.put("tbs_downloadflow", 0L);
                                                    TbsPreferenceManager.getInstance(context).commit();
                                                    downloadFlow = 0L;
                                                }
                                                else {
                                                    LogUtils.i("TbsDownload", "[TbsApkDownloader.startDownload] downloadFlow=" + downloadFlow);
                                                    if (downloadFlow >= maxFlow) {
                                                        LogUtils.log("TbsDownload", "STEP 1/2 begin downloading...failed because you exceeded max flow!", true);
                                                        tbsApkDownloader.reportResult(null, 112, true);
                                                        TbsPreferenceManager.getInstance(context).setErrorCode(-307);
                                                        break;
                                                    }
                                                }
                                                // Free space is checked before connecting, but only
                                                // for non-forced downloads; too little space ends
                                                // the run with -308.
                                                if (!TbsFileUtils.hasEnoughFreeSpace(context)) {
                                                    LogUtils.w("TbsDownload", "DownloadBegin FreeSpace too small");
                                                    tbsApkDownloader.reportResult(null, 105, true);
                                                    TbsPreferenceManager.getInstance(context).setErrorCode(-308);
                                                    break;
                                                }
                                            }
                                            tbsApkDownloader.downloadStarted = true;
                                            // A redirect location takes priority over the
                                            // configured URL, so after a 3xx response the next
                                            // attempt goes to the Location value.
                                            String currentUrl = tbsApkDownloader.location;
                                            if (currentUrl == null) {
                                                currentUrl = tbsApkDownloader.downloadUrl;
                                            }
                                            LogUtils.log("TbsDownload", "try url:" + currentUrl + ",mRetryTimes:" + tbsApkDownloader.retryTimes, true);
                                            // record.setUrl is called only when the URL differs
                                            // from the one used by the previous attempt.
                                            if (!currentUrl.equals(tbsApkDownloader.currentUrl)) {
                                                record.setUrl(currentUrl);
                                            }
                                            tbsApkDownloader.currentUrl = currentUrl;
                                            tbsApkDownloader.initHttpRequest(currentUrl);
                                            long length;
                                            // A download resumes from the current length of the
                                            // temp file. With 1000 bytes on disk and a known total
                                            // of 5000, the header is "bytes=1000-5000"; with an
                                            // unknown total it is "bytes=1000-". Once the
                                            // redirected flag is set, no Range header is sent and
                                            // counting restarts at 0.
                                            if (!tbsApkDownloader.redirected) {
                                                final File tempFile = new File(tbsApkDownloader.tbsDir, "x5.tbs.temp");
                                                length = tempFile.exists() ? tempFile.length() : 0L;
                                                LogUtils.i("TbsDownload", "[TbsApkDownloader.startDownload] range=" + length);
                                                if (tbsApkDownloader.contentLength > 0L) {
                                                    LogUtils.log("TbsDownload", "#1 STEP 1/2 begin downloading...current/total=" + length + "/" + tbsApkDownloader.contentLength, true);
                                                    tbsApkDownloader.httpRequest.setRequestProperty("Range", "bytes=" + length + "-" + tbsApkDownloader.contentLength);
                                                }
                                                else {
                                                    LogUtils.log("TbsDownload", "STEP 1/2 begin downloading...current" + length, true);
                                                    tbsApkDownloader.httpRequest.setRequestProperty("Range", "bytes=" + length + "-");
                                                }
                                            }
                                            else {
                                                length = 0L;
                                            }
                                            // The record marks the attempt as a fresh start (0)
                                            // when no bytes are reused, or as a resume (1)
                                            // otherwise.
                                            record.downloadState = length == 0L ? 0 : 1;
                                            tbsApkDownloader.initRequestHeaders();
                                            // From the second try onward, the original downloadUrl
                                            // is sent as the Referer, even when the request goes
                                            // to a redirect or backup URL.
                                            if (tbsApkDownloader.retryTimes >= 1) {
                                                tbsApkDownloader.httpRequest.addRequestProperty("Referer", tbsApkDownloader.downloadUrl);
                                            }
                                            // getResponseCode performs the request. Any exception
                                            // it throws, including network and TLS errors, lands
                                            // in the Throwable catch at the end of the loop body.
                                            final int responseCode = tbsApkDownloader.httpRequest.getResponseCode();
                                            LogUtils.i("TbsDownload", "[TbsApkDownloader.startDownload] responseCode=" + responseCode);
                                            record.setHttpCode(responseCode);
                                            // Checked after connecting: a non-forced download on a
                                            // network other than type 3, without permission to use
                                            // mobile data, closes the request, reports 111 and
                                            // ends with -324.
                                            if (!forceDownload && !TbsDownloader.isMobileNetworkAllowed(context) && TbsNetworkUtils.getNetworkType(context) != 3) {
                                                tbsApkDownloader.closeHttpRequest();
                                                tbsApkDownloader.reportResult(null, 111, true);
                                                TbsPreferenceManager.getInstance(context).setErrorCode(-324);
                                                TbsDownloader.isDownloading = false;
                                                LogUtils.w("TbsDownload", "Download is canceled due to NOT_WIFI error!");
                                                break;
                                            }
                                            // Checking the cancel flag after the blocking request
                                            // means a stop during connect ends with -309 instead
                                            // of reading the body.
                                            if (tbsApkDownloader.canceled) {
                                                TbsPreferenceManager.getInstance(context).setErrorCode(-309);
                                                break;
                                            }
                                            if (responseCode == 200 || responseCode == 206) {
                                                // The total is the body length plus the bytes
                                                // already on disk. For example, 1000 bytes resumed
                                                // and a reported remainder of 4000 gives a total of
                                                // 5000.
                                                tbsApkDownloader.contentLength = tbsApkDownloader.httpRequest.getContentLength() + length;
                                                LogUtils.i("TbsDownload", "[TbsApkDownloader.startDownload] mContentLength=" + tbsApkDownloader.contentLength);
                                                record.setContentLength(tbsApkDownloader.contentLength);
                                                final long apkFileSize = TbsPreferenceManager.getInstance(context).preferences.getLong("tbs_apkfilesize", 0L);
                                                // A stored expected size of 0 disables this check.
                                                // On a mismatch, a non-forced download on wifi first
                                                // tries the next backup URL and otherwise ends with
                                                // -310; without wifi, or when forced, it ends with
                                                // -304.
                                                if (apkFileSize != 0L && tbsApkDownloader.contentLength != apkFileSize) {
                                                    LogUtils.log("TbsDownload", "DownloadBegin tbsApkFileSize=" + apkFileSize + "  but contentLength=" + tbsApkDownloader.contentLength, true);
                                                    if (!forceDownload && tbsApkDownloader.isWifiAvailable()) {
                                                        if (tbsApkDownloader.backupUrls != null && tbsApkDownloader.switchToBackupUrl()) {
                                                            continue;
                                                        }
                                                        tbsApkDownloader.reportResult("tbsApkFileSize=" + apkFileSize + "  but contentLength=" + tbsApkDownloader.contentLength, 113, true);
                                                        TbsPreferenceManager.getInstance(context).setErrorCode(-310);
                                                    }
                                                    else {
                                                        tbsApkDownloader.reportResult("WifiNetworkUnAvailable", 101, true);
                                                        TbsPreferenceManager.getInstance(context).setErrorCode(-304);
                                                    }
                                                    break;
                                                }
                                                LogUtils.i("TbsDownload", "[TbsApkDownloader.startDownload] begin readResponse");
                                                // All three streams are declared outside the try, so
                                                // the finally block can close whichever ones were
                                                // opened: the file first, then the decoding wrapper,
                                                // then the raw stream.
                                                InputStream inputStream = null;
                                                InputStream responseStream = null;
                                                FileOutputStream fileStream = null;
                                                try {
                                                    inputStream = tbsApkDownloader.httpRequest.getInputStream();
                                                    if (inputStream != null) {
                                                        final String contentEncoding = tbsApkDownloader.httpRequest.getContentEncoding();
                                                        // Decoding follows Content-Encoding. gzip is wrapped
                                                        // in GZIPInputStream, and deflate uses an Inflater
                                                        // created with nowrap true, which reads raw deflate
                                                        // data with no zlib header. Any other encoding is
                                                        // copied as it arrives.
                                                        if (contentEncoding != null && contentEncoding.contains("gzip")) {
                                                            responseStream = new GZIPInputStream(inputStream);
                                                        }
                                                        else if (contentEncoding != null && contentEncoding.contains("deflate")) {
                                                            responseStream = new InflaterInputStream(inputStream, new Inflater(true));
                                                        }
                                                        else {
                                                            responseStream = inputStream;
                                                        }
                                                        final byte[] buffer = new byte[8192];
                                                        final File tempFile = new File(tbsApkDownloader.tbsDir, "x5.tbs.temp");
                                                        LogUtils.log("TbsDownload", "fileDownloadApk is " + tempFile.getAbsolutePath(), true);
                                                        // The file is opened in append mode, so new bytes
                                                        // continue the partial temp file at exactly the
                                                        // offset sent in the Range header.
                                                        fileStream = new FileOutputStream(tempFile, true);
                                                        long lastLogTime = System.currentTimeMillis();
                                                        long lastCheckedLength = length;
                                                        while (true) {
                                                            if (tbsApkDownloader.canceled) {
                                                                LogUtils.log("TbsDownload", "STEP 1/2 begin downloading...Canceled!", true);
                                                                TbsPreferenceManager.getInstance(context).setErrorCode(-309);
                                                                break;
                                                            }
                                                            final int read = responseStream.read(buffer, 0, 8192);
                                                            // A read of zero or fewer bytes counts as end of
                                                            // body. Whether the run succeeded is decided here
                                                            // and never by comparing the byte count with
                                                            // contentLength.
                                                            if (read <= 0) {
                                                                // With a backup list present, a failed verification
                                                                // makes a non-forced download move to the next
                                                                // backup URL and restart. When no backup is left,
                                                                // success is set but the result stays 0, so after
                                                                // the loop the file is deleted and -318 is stored.
                                                                if (tbsApkDownloader.backupUrls != null && !tbsApkDownloader.verifyDownload(isKnownResponseCode)) {
                                                                    if (!forceDownload && tbsApkDownloader.switchToBackupUrl()) {
                                                                        continue downloadLoop;
                                                                    }
                                                                    tbsApkDownloader.success = true;
                                                                    downloadSuccess = 0;
                                                                    break;
                                                                }
                                                                // Reaching this point with a backup list means
                                                                // verification already passed, so the result is 1.
                                                                // Without a list, the result stays 0 here and
                                                                // verification is done once after the loop.
                                                                tbsApkDownloader.success = true;
                                                                if (tbsApkDownloader.backupUrls != null) {
                                                                    downloadSuccess = 1;
                                                                }
                                                                TbsPreferenceManager.getInstance(context).setErrorCode(-311);
                                                                break;
                                                            }
                                                            // Flushing after every chunk keeps the on-disk
                                                            // length equal to the bytes received, which is the
                                                            // length the next attempt uses as its Range start.
                                                            fileStream.write(buffer, 0, read);
                                                            fileStream.flush();
                                                            if (!forceDownload) {
                                                                // Flow is counted after the chunk has been written.
                                                                // With maxFlow 10,000,000 and flow 9,995,000, an
                                                                // 8192-byte chunk brings it to 10,003,192, so the
                                                                // run stops with -307 and that chunk stays in the
                                                                // temp file.
                                                                downloadFlow += read;
                                                                if (downloadFlow >= maxFlow) {
                                                                    LogUtils.log("TbsDownload", "STEP 1/2 begin downloading...failed because you exceeded max flow!", true);
                                                                    tbsApkDownloader.reportResult("downloadFlow=" + downloadFlow + " downloadMaxflow=" + maxFlow, 112, true);
                                                                    TbsPreferenceManager.getInstance(context).setErrorCode(-307);
                                                                    break;
                                                                }
                                                                // Free space is checked again after every chunk of a
                                                                // non-forced download, and a shortfall ends the run
                                                                // with -308.
                                                                if (!TbsFileUtils.hasEnoughFreeSpace(context)) {
                                                                    LogUtils.log("TbsDownload", "DownloadEnd FreeSpace too small ", true);
                                                                    tbsApkDownloader.reportResult("freespace=" + TbsStorageUtils.getFreeSpace() + ",and minFreeSpace=" + TbsPreferenceManager.getInstance(context).getMinFreeSpace(), 105, true);
                                                                    TbsPreferenceManager.getInstance(context).setErrorCode(-308);
                                                                    break;
                                                                }
                                                            }
                                                            // updateDownloadSpeed returns a new timestamp, which
                                                            // replaces currentTimeMillis as the base for the
                                                            // next speed update.
                                                            currentTimeMillis = tbsApkDownloader.updateDownloadSpeed(currentTimeMillis, read);
                                                            final long now = System.currentTimeMillis();
                                                            length += read;
                                                            // Progress is logged at most once per second, and
                                                            // the network recheck rides on the same timer.
                                                            // Starting from 0 with a check passing at 1,500,000
                                                            // bytes, the next check needs more than 2,548,576
                                                            // bytes. lastCheckedLength only moves when a check
                                                            // passes, and a failed check ends the run with -304.
                                                            if (now - lastLogTime > 1000L) {
                                                                LogUtils.log("TbsDownload", "#2 STEP 1/2 begin downloading...current/total=" + length + "/" + tbsApkDownloader.contentLength, true);
                                                                // the network type is checked again after every further megabyte
                                                                if (!forceDownload && length - lastCheckedLength > 1048576L) {
                                                                    if (!TbsDownloader.isMobileNetworkAllowed(context) && TbsNetworkUtils.getNetworkType(context) != 3) {
                                                                        tbsApkDownloader.closeHttpRequest();
                                                                        LogUtils.log("TbsDownload", "Download is paused due to NOT_WIFI error!", false);
                                                                        tbsApkDownloader.reportResult(null, 111, true);
                                                                        TbsPreferenceManager.getInstance(context).setErrorCode(-304);
                                                                        break;
                                                                    }
                                                                    lastCheckedLength = length;
                                                                }
                                                                lastLogTime = now;
                                                            }
                                                        }
                                                    }
                                                }
                                                catch (IOException e) {
                                                    // IOExceptions from reading, decoding or writing
                                                    // land here. The outer Throwable catch only sees
                                                    // errors thrown outside this inner try.
                                                    e.printStackTrace();
                                                    // Socket timeouts and socket errors always retry,
                                                    // whether or not the download is forced or space is
                                                    // short. retryDelayMillis is set to 100000 before
                                                    // sleeping, and the attempt is reported as 103.
                                                    if (e instanceof SocketTimeoutException || e instanceof SocketException) {
                                                        tbsApkDownloader.retryDelayMillis = 100000;
                                                        tbsApkDownloader.sleepBeforeRetry(0L);
                                                        tbsApkDownloader.reportResult(TbsApkDownloader.throwableToString(e), 103, false);
                                                        continue downloadLoop;
                                                    }
                                                    // Other I/O errors also retry when the download is
                                                    // forced or space is still sufficient, and are
                                                    // reported as 104 or 106 depending on network
                                                    // availability. Only a shortage of space ends the
                                                    // run, with -308.
                                                    if (forceDownload || TbsFileUtils.hasEnoughFreeSpace(context)) {
                                                        tbsApkDownloader.sleepBeforeRetry(0L);
                                                        if (tbsApkDownloader.isNetworkAvailable()) {
                                                            tbsApkDownloader.reportResult(TbsApkDownloader.throwableToString(e), 104, false);
                                                        }
                                                        else {
                                                            tbsApkDownloader.reportResult(TbsApkDownloader.throwableToString(e), 106, false);
                                                        }
                                                        continue downloadLoop;
                                                    }
                                                    tbsApkDownloader.reportResult("freespace=" + TbsStorageUtils.getFreeSpace() + ",and minFreeSpace=" + TbsPreferenceManager.getInstance(context).getMinFreeSpace(), 105, true);
                                                    TbsPreferenceManager.getInstance(context).setErrorCode(-308);
                                                    TbsDownloader.isDownloading = false;
                                                    break;
                                                }
                                                finally {
                                                    // The streams are closed on every exit from the
                                                    // read, including the continue statements that
                                                    // restart the outer loop.
                                                    TbsApkDownloader.closeQuietly(fileStream);
                                                    TbsApkDownloader.closeQuietly(responseStream);
                                                    TbsApkDownloader.closeQuietly(inputStream);
                                                }
                                                // The read loop can stop without success: canceled,
                                                // over the flow limit, out of space, or a network
                                                // change. In those cases -319 replaces the code
                                                // stored just before.
                                                if (!tbsApkDownloader.success) {
                                                    TbsPreferenceManager.getInstance(context).setErrorCode(-319);
                                                }
                                                // A 200 or 206 response always ends the outer loop
                                                // here unless one of the branches above restarted it
                                                // with continue.
                                                break;
                                            }
                                            // Any status outside 300–307 is reported as 102 with
                                            // the numeric code as text before the individual
                                            // status is handled.
                                            if (responseCode < 300 || responseCode > 307) {
                                                tbsApkDownloader.reportResult(String.valueOf(responseCode), 102, false);
                                                // For 416, the temp file is verified as it stands.
                                                // If it passes, the result is 1 with code -323;
                                                // success stays false, so the verify-and-complete
                                                // block after the loop is skipped, but the success
                                                // counter is still incremented. If it fails, the
                                                // temp file is deleted and the code is -313.
                                                if (responseCode == 416) {
                                                    if (!tbsApkDownloader.verifyDownload(isKnownResponseCode)) {
                                                        tbsApkDownloader.deleteDownloadFile(false);
                                                        TbsPreferenceManager.getInstance(context).setErrorCode(-313);
                                                        break;
                                                    }
                                                    downloadSuccess = 1;
                                                    TbsPreferenceManager.getInstance(context).setErrorCode(-323);
                                                    break;
                                                }
                                                // 403 and 406 end the run with -314 only while the
                                                // total is still unknown (-1), which means no 200 or
                                                // 206 response has been seen in this run.
                                                if ((responseCode == 403 || responseCode == 406) && tbsApkDownloader.contentLength == -1L) {
                                                    TbsPreferenceManager.getInstance(context).setErrorCode(-314);
                                                    break;
                                                }
                                                // 202 retries at once, with no sleep and no
                                                // cancellation check in this branch.
                                                if (responseCode == 202) {
                                                    continue;
                                                }
                                                final int currentRetryTimes = tbsApkDownloader.retryTimes;
                                                final int currentMaxRetry = tbsApkDownloader.maxRetry;
                                                // 503 with retries left waits for the Retry-After
                                                // value. If the header is missing or not numeric,
                                                // Long.parseLong throws, and the Throwable catch
                                                // reports 107 and makes another attempt.
                                                if (currentRetryTimes < currentMaxRetry && responseCode == 503) {
                                                    tbsApkDownloader.sleepBeforeRetry(Long.parseLong(tbsApkDownloader.httpRequest.getHeaderField("Retry-After")));
                                                    if (tbsApkDownloader.canceled) {
                                                        TbsPreferenceManager.getInstance(context).setErrorCode(-309);
                                                        break;
                                                    }
                                                    continue;
                                                }
                                                // 408, 502 and 504 with retries left wait for the
                                                // default delay and try again; a cancel during the
                                                // wait ends the run with -309.
                                                if (currentRetryTimes < currentMaxRetry && (responseCode == 408 || responseCode == 504 || responseCode == 502)) {
                                                    tbsApkDownloader.sleepBeforeRetry(0L);
                                                    if (tbsApkDownloader.canceled) {
                                                        TbsPreferenceManager.getInstance(context).setErrorCode(-309);
                                                        break;
                                                    }
                                                    continue;
                                                }
                                                final File tempFile = new File(tbsApkDownloader.tbsDir, "x5.tbs.temp");
                                                final long tempLength = tempFile.exists() ? tempFile.length() : 0L;
                                                // The first failure with an empty temp file sets
                                                // redirected and retries once without a Range
                                                // header. For example, a 404 with nothing on disk
                                                // triggers one retry, and a second 404 ends with
                                                // -315. 410 and failures with partial data end with
                                                // -315 at once.
                                                if (tempLength <= 0L && !tbsApkDownloader.redirected && responseCode != 410) {
                                                    tbsApkDownloader.redirected = true;
                                                    continue;
                                                }
                                                TbsPreferenceManager.getInstance(context).setErrorCode(-315);
                                                break;
                                            }
                                            // Only statuses 300 to 307 reach this point. The
                                            // Location value is stored so the next attempt
                                            // requests it, and each redirect counts toward the
                                            // limit of eight.
                                            final String headerField = tbsApkDownloader.httpRequest.getHeaderField("Location");
                                            if (TextUtils.isEmpty(headerField)) {
                                                tbsApkDownloader.reportResult(null, 124, true);
                                                TbsPreferenceManager.getInstance(context).setErrorCode(-312);
                                                break;
                                            }
                                            tbsApkDownloader.location = headerField;
                                            tbsApkDownloader.retryCount++;
                                            continue;
                                        }
                                        catch (Throwable e) {
                                            // A TLS handshake failure on a non-forced download
                                            // with a backup list switches URL and retries.
                                            // switchToBackupUrl runs only when the earlier
                                            // conditions hold, and if it returns false the error
                                            // falls through to the general retry below.
                                            if (e instanceof SSLHandshakeException && !forceDownload && (tbsApkDownloader.backupUrls != null && tbsApkDownloader.switchToBackupUrl())) {
                                                LogUtils.e("TbsDownload", "[startdownload]url:" + tbsApkDownloader.location + " download exception\uff1a" + e.toString());
                                                tbsApkDownloader.reportResult(null, 125, true);
                                                TbsPreferenceManager.getInstance(context).setErrorCode(-316);
                                                continue;
                                            }
                                            e.printStackTrace();
                                            // Every other Throwable waits, reports 107 and tries
                                            // again until canceled. The retry and redirect limits
                                            // at the top of the loop are the only other way out.
                                            tbsApkDownloader.sleepBeforeRetry(0L);
                                            tbsApkDownloader.reportResult(TbsApkDownloader.throwableToString(e), 107, false);
                                            if (!tbsApkDownloader.canceled) {
                                                TbsPreferenceManager.getInstance(context).setErrorCode(-316);
                                                continue;
                                            }
                                            TbsPreferenceManager.getInstance(context).setErrorCode(-309);
                                            break;
                                        }
                                        finally {
                                            // the download flow is stored after every attempt
                                            if (!forceDownload) {
                                                // Forced downloads never update the stored flow, so
                                                // bytes they transfer do not count toward the daily
                                                // limit.
                                                TbsFlowReporter.saveDownloadFlow(downloadFlow, TbsPreferenceManager.getInstance(context).map, "tbs_downloadflow", context);
                                            }
                                        }
                                    }
                                    // A canceled run skips verification, counters and the result
                                    // record, and only reports 131. success is set only by the
                                    // end-of-body branch of the read loop.
                                    if (!tbsApkDownloader.canceled) {
                                        if (tbsApkDownloader.success) {
                                            // Runs when no backup list was used, so the file has
                                            // not been checked yet. With a list, the verdict from
                                            // the read loop stands.
                                            if (tbsApkDownloader.backupUrls == null && downloadSuccess == 0) {
                                                downloadSuccess = tbsApkDownloader.verifyDownload(isKnownResponseCode) ? 1 : 0;
                                            }
                                            record.setResult(downloadSuccess);
                                            // With a known response code the type is 0; otherwise
                                            // it is 1 for success and 2 for failure.
                                            record.resultType = !isKnownResponseCode ? downloadSuccess != 0 ? 1 : 2 : 0;
                                            LogUtils.i("TbsDownload", "downloadSuccess is " + (downloadSuccess != 0));
                                            // On success the download is completed, -317 is stored
                                            // and 100 is reported. On failure -318 is stored and
                                            // the temp file is deleted, so the next run starts
                                            // from byte 0.
                                            if (downloadSuccess != 0) {
                                                tbsApkDownloader.completeDownload();
                                                TbsPreferenceManager.getInstance(context).setErrorCode(-317);
                                                tbsApkDownloader.reportResult("success", 100, true);
                                            }
                                            else {
                                                TbsPreferenceManager.getInstance(context).setErrorCode(-318);
                                                tbsApkDownloader.deleteDownloadFile(false);
                                            }
                                        }
                                        final TbsPreferenceManager preferenceManager = TbsPreferenceManager.getInstance(context);
                                        if (downloadSuccess != 0) {
                                            final int successRetryTimes = preferenceManager.preferences.getInt("tbs_download_success_retrytimes", 0);
                                            preferenceManager.map.put("tbs_download_success_retrytimes", successRetryTimes + 1);
                                        }
                                        else {
                                            // The failure count includes this failure. A stored
                                            // maximum of 0 means 100, and only the run whose count
                                            // equals the maximum exactly marks the record with
                                            // downloadState 2; later failures do not.
                                            final int failedRetryTimes = preferenceManager.preferences.getInt("tbs_download_failed_retrytimes", 0) + 1;
                                            preferenceManager.map.put("tbs_download_failed_retrytimes", failedRetryTimes);
                                            int maxFailedRetryTimes;
                                            synchronized (preferenceManager) {
                                                maxFailedRetryTimes = preferenceManager.preferences.getInt("tbs_download_failed_max_retrytimes", 0);
                                                if (maxFailedRetryTimes == 0) {
                                                    maxFailedRetryTimes = 100;
                                                }
                                            }
                                            if (failedRetryTimes == maxFailedRetryTimes) {
                                                record.downloadState = 2;
                                            }
                                        }
                                        // The commit persists the counters along with any other
                                        // pending map entries before the record is reported.
                                        preferenceManager.commit();
                                        record.report(downloadSuccess);
                                    }
                                    else {
                                        tbsApkDownloader.reportResult("stopDownload()", 131, true);
                                    }
                                    // finishDownload runs after every run that got past the start
                                    // check, whether it succeeded, failed or was canceled.
                                    tbsApkDownloader.finishDownload();
                                }
                                else {
                                    // A request object exists and was not canceled, so no new run
                                    // is started.
                                    TbsPreferenceManager.getInstance(context).setErrorCode(-303);
                                    TbsDownloader.isDownloading = false;
                                }
                            }
                        }
                        else {
                            // needDownload agreed but the stored tbs_needdownload flag is false,
                            // so the outcome is -133.
                            instance.setErrorCode(-133);
                            TbsDownloader.isDownloading = false;
                            LogUtils.log("QbSdk", "onInstallFinish errCode is 243", true);
                            TbsDownloader.isDownloading = false;
                        }
                    }
                    else {
                        // Logs the stored resultCode that explains why no download is needed. The
                        // lock taken above is still released below.
                        LogUtils.i("TbsDownload", "No need to download, code is " + TbsPreferenceManager.getInstance(TbsDownloader.sAppContext).resultCode);
                        TbsDownloader.isDownloading = false;
                        LogUtils.log("QbSdk", "onInstallFinish errCode is 243", true);
                        TbsDownloader.isDownloading = false;
                    }
                    LogUtils.i("TbsDownload", "------freeDownloadFileLock...");
                    // Only paths that acquired the lock reach this release; every early return
                    // above it exits before the lock was taken.
                    TbsFileUtils.releaseLock(lock, lockStream);
                    break;
                }
                // tryLockInstall is used as a probe and released straight away. When it succeeds,
                // x5.tbs is deleted if its version cannot be read (-1) or equals a positive
                // installed version. Any error is ignored, and message 601 is sent to the log
                // reporter either way.
                case 102: {
                    LogUtils.i("TbsDownload", "[TbsDownloader.handleMessage] MSG_REPORT_DOWNLOAD_STAT");
                    final int localTbsVersion = TbsInstaller.getInstance().getInstalledVersion(TbsDownloader.sAppContext);
                    LogUtils.i("TbsDownload", "[TbsDownloader.handleMessage] localTbsVersion=" + localTbsVersion);
                    final TbsApkDownloader tbsApkDownloader = TbsDownloader.apkDownloader;
                    final TbsInstaller installer = TbsInstaller.getInstance();
                    final Context context = tbsApkDownloader.context;
                    if (installer.tryLockInstall(context)) {
                        TbsInstaller.getInstance().unlockInstall();
                        try {
                            final File apkFile = new File(tbsApkDownloader.tbsDir, "x5.tbs");
                            final int apkVersion = TbsStorageUtils.getApkVersion(context, apkFile);
                            if (-1 == apkVersion || localTbsVersion > 0 && localTbsVersion == apkVersion) {
                                TbsFileUtils.deleteFile(apkFile, false, false);
                            }
                        }
                        catch (Exception e) {
                            // ignored
                        }
                    }
                    TbsLogReport.getInstance(TbsDownloader.sAppContext).handler.sendEmptyMessage(601);
                    break;
                }
                case 103: {
                    LogUtils.i("TbsDownload", "[TbsDownloader.handleMessage] MSG_CONTINUEINSTALL_TBSCORE");
                    // Only arg1 == 0 acts. obj must be a Context; anything else fails the cast and
                    // leaves through sneakyThrow.
                    if (message.arg1 == 0) {
                        final TbsInstaller installer = TbsInstaller.getInstance();
                        final Context context = (Context) message.obj;
                        installer.continueInstalling = true;
                        LogUtils.i("TbsInstaller", "TbsInstaller-continueInstallTbsCore currentProcessName=" + context.getApplicationInfo().processName);
                        LogUtils.i("TbsInstaller", "TbsInstaller-continueInstallTbsCore currentProcessId=" + android.os.Process.myPid());
                        LogUtils.i("TbsInstaller", "TbsInstaller-continueInstallTbsCore currentThreadName=" + Thread.currentThread().getName());
                        // Without the install lock nothing is resumed. continueInstalling has
                        // still been set to true.
                        if (!installer.tryLockInstall(context)) {
                            break;
                        }
                        final ReentrantLock installLock = TbsInstaller.installLock;
                        int installCoreVersion;
                        int copyCoreVersion;
                        int copyStatus;
                        String apkPath;
                        int installStatus;
                        // The five stored values are read under the static installLock if it is
                        // free. If it is busy, defaults of -1 status and version 0 are used, so
                        // neither install nor copy runs below.
                        if (installLock.tryLock()) {
                            try {
                                TbsInstallProperties.getInstance(context);
                                installStatus = TbsInstallProperties.getStatus("install_status");
                                TbsInstallProperties.getInstance(context);
                                installCoreVersion = TbsInstallProperties.getVersion("install_core_ver");
                                TbsInstallProperties.getInstance(context);
                                final Properties properties = TbsInstallProperties.loadProperties();
                                if (properties != null && properties.getProperty("install_apk_path") != null) {
                                    apkPath = properties.getProperty("install_apk_path");
                                }
                                else {
                                    apkPath = null;
                                }
                                TbsInstallProperties.getInstance(context);
                                copyCoreVersion = TbsInstallProperties.getVersion("copy_core_ver");
                                TbsInstallProperties.getInstance(context);
                                copyStatus = TbsInstallProperties.getStatus("copy_status");
                            }
                            finally {
                                installLock.unlock();
                            }
                        }
                        else {
                            installCoreVersion = 0;
                            copyCoreVersion = 0;
                            copyStatus = -1;
                            apkPath = null;
                            installStatus = -1;
                        }
                        // The install lock is released before installing or copying, so
                        // installCore and copyCore run without this handler holding it.
                        installer.unlockInstall();
                        LogUtils.i("TbsInstaller", "TbsInstaller-continueInstallTbsCore installStatus=" + installStatus);
                        LogUtils.i("TbsInstaller", "TbsInstaller-continueInstallTbsCore tbsCoreInstallVer=" + installCoreVersion);
                        LogUtils.i("TbsInstaller", "TbsInstaller-continueInstallTbsCore tbsApkPath=" + apkPath);
                        LogUtils.i("TbsInstaller", "TbsInstaller-continueInstallTbsCore tbsCoreCopyVer=" + copyCoreVersion);
                        LogUtils.i("TbsInstaller", "TbsInstaller-continueInstallTbsCore copyStatus=" + copyStatus);
                        final int responseCode = TbsPreferenceManager.getInstance(context).preferences.getInt("tbs_responsecode", 0);
                        // Any stored response code outside 0, 1, 2, 4 and 5 posts message 3 to the
                        // install handler. The message carries the context and a bundle whose
                        // operation is 10001.
                        if (responseCode != 1 && responseCode != 2 && responseCode != 4 && responseCode != 0 && responseCode != 5) {
                            final Object[] args = new Object[2];
                            args[0] = context;
                            final Bundle bundle = new Bundle();
                            args[1] = bundle;
                            bundle.putInt("operation", 10001);
                            final Message installMessage = new Message();
                            installMessage.what = 3;
                            installMessage.obj = args;
                            TbsInstaller.installHandler.sendMessage(installMessage);
                        }
                        // Only a stored install status of 0 or 1 resumes installCore with the
                        // stored apk path and version. A copy status of 0 resumes copyCore.
                        if (installStatus > -1 && installStatus < 2) {
                            TbsInstaller.installCore(context, apkPath, installCoreVersion);
                        }
                        if (copyStatus == 0) {
                            TbsInstaller.copyCore(context, copyCoreVersion);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        catch (Throwable t) {
            // The original Throwable is rethrown unchanged rather than wrapped; the throw keyword
            // only satisfies the compiler's flow analysis.
            throw sneakyThrow(t);
        }
    }

    /**
     * Because T is erased, the cast does nothing at run time, so the original Throwable is thrown
     * even if it is a checked exception and no throws clause is needed. The method never returns,
     * and its RuntimeException return type only lets callers write "throw sneakyThrow(t)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
