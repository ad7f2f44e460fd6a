/*
 * Installs a downloaded core by copying filesDir/tbs_download/x5.tbs into filesDir/tbs_core, and
 * can also copy an installed core to tbs_core_copy. Each run holds two locks: a file lock on
 * tbs_install_lock_file, and the in-process ReentrantLock that isInstalling checks. Progress goes
 * to TbsInstallProperties before and after the copy: install_status is 0 while running, 2 on
 * success and -1 on failure. This lets getInstalledVersion and initialize tell an installed core
 * from one left half-done. installHandler runs installs on its own thread when it receives message
 * 3.
 */
package downloader.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileLock;
import java.util.concurrent.locks.ReentrantLock;

import utils.LogUtils;
import utils.TbsFileUtils;

public final class TbsInstaller {
    public static TbsInstaller instance;
    public static final ReentrantLock installLock = new ReentrantLock();
    // message 3: obj {context, bundle}; operation 10001 installs the downloaded x5.tbs
    public static final Handler installHandler;
    public boolean continueInstalling;
    /**
     * Held between tryLockInstall and unlockInstall; the singleton keeps one pair, so one hold at
     * a time.
     */
    public FileOutputStream lockStream;
    public FileLock fileLock;

    static {
        final HandlerThread thread = new HandlerThread("TbsInstallThread");
        thread.start();
        // Message 3 reads the version from preferences when it is handled, not when it was sent.
        installHandler = new Handler(thread.getLooper(), message -> {
            if (message.what == 3) {
                final Object[] args = (Object[]) message.obj;
                final Context context = (Context) args[0];
                final File apk = new File(TbsApkDownloader.getDownloadDir(context), "x5.tbs");
                // Nothing happens if the operation is different or x5.tbs is missing.
                if (((Bundle) args[1]).getInt("operation") == 10001 && apk.exists()) {
                    installCore(context, apk.getPath(), TbsPreferenceManager.getInstance(context).preferences.getInt("tbs_download_version", 0));
                }
            }
            return true;
        });
    }

    public static synchronized TbsInstaller getInstance() {
        if (instance == null) {
            instance = new TbsInstaller();
        }
        return instance;
    }

    // continueInstall: an install or copy left unfinished is continued (message 103)
    public void initialize(final Context context, final boolean continueInstall) {
        // Sets the properties file before any status is read.
        TbsInstallProperties.getInstance(context);
        final int installStatus = TbsInstallProperties.getStatus("install_status");
        // Status 0 or 1 (install started, not done) or copy_status 0 (copy started) sends message
        // 103 with the context to TbsDownloader's handler; status -1, 2 or unset does not.
        if (continueInstall && (installStatus > -1 && installStatus < 2 || TbsInstallProperties.getStatus("copy_status") == 0)) {
            Message.obtain(TbsDownloader.handler, 103, 0, 0, context).sendToTarget();
        }
    }

    public int getInstalledVersion(final Context context) {
        TbsInstallProperties.getInstance(context);
        // Example: status 2 with install_core_ver 45 gives 45, while any other status gives 0 even
        // if a version is stored.
        return TbsInstallProperties.getStatus("install_status") == 2 ? TbsInstallProperties.getVersion("install_core_ver") : 0;
    }

    public static boolean isInstalling(final Context context) {
        TbsInstallProperties.getInstance(context);
        final int installStatus = TbsInstallProperties.getStatus("install_status");
        // True while this process holds the lock, or while the file says an install is running,
        // which also covers one left by a process that died.
        return installLock.isLocked() || installStatus > -1 && installStatus < 2;
    }

    public boolean tryLockInstall(final Context context) {
        final FileOutputStream stream = TbsFileUtils.getLockFileStream(context, "tbs_install_lock_file");
        // A null stream means the lock file could not be opened, so no lock is taken.
        if (stream == null) {
            return false;
        }
        final FileLock lock = TbsFileUtils.tryLock(stream);
        // A null lock means the lock was not obtained; the stream is closed so it is not left
        // open.
        if (lock == null) {
            TbsApkDownloader.closeQuietly(stream);
            return false;
        }
        lockStream = stream;
        fileLock = lock;
        return true;
    }

    public void unlockInstall() {
        TbsFileUtils.releaseLock(fileLock, lockStream);
        fileLock = null;
        lockStream = null;
    }

    // a temp file completed but not renamed (the process ended first) is renamed and installed
    public static int renameDownloadFile(final Context context) {
        final File temp = new File(TbsApkDownloader.getDownloadDir(context), "x5.tbs.temp");
        final long apkFileSize = TbsPreferenceManager.getInstance(context).preferences.getLong("tbs_apkfilesize", 0L);
        // Example: with tbs_apkfilesize 5000, a 5000-byte temp file is installed, while 4999 bytes
        // or a size of 0 return 0 without touching files. 1 means renamed and installCore called,
        // and -1 means the rename failed.
        if (apkFileSize <= 0L || temp.length() != apkFileSize) {
            return 0;
        }
        return installDownloadFile(context) ? 1 : -1;
    }

    public static boolean installDownloadFile(final Context context) {
        final File dir = TbsApkDownloader.getDownloadDir(context);
        final File apk = new File(dir, "x5.tbs");
        // The old x5.tbs is removed first so the rename does not meet an existing target; if the
        // rename then fails, the old file is already gone and the temp file stays.
        TbsFileUtils.deleteFile(apk, false, false);
        if (!new File(dir, "x5.tbs.temp").renameTo(apk)) {
            return false;
        }
        installCore(context, apk.getPath(), TbsPreferenceManager.getInstance(context).preferences.getInt("tbs_download_version", 0));
        return true;
    }

    public static void installCore(final Context context, final String apkPath, final int version) {
        final TbsInstaller installer = getInstance();
        // Without the file lock it returns without installing or changing any status.
        if (!installer.tryLockInstall(context)) {
            LogUtils.i("TbsInstaller", "TbsInstaller-installTbsCore install file-lock locked");
            return;
        }
        // Taken after the file lock and released before it, in the finally below.
        installLock.lock();
        try {
            LogUtils.i("TbsInstaller", "TbsInstaller-installTbsCore apkPath=" + apkPath + " version=" + version);
            TbsInstallProperties.getInstance(context);
            // Status 0 is written before the old core is deleted, so a crash during the copy
            // leaves 0, which initialize later treats as unfinished.
            TbsInstallProperties.save("install_status", "0", "install_core_ver", String.valueOf(version), "install_apk_path", apkPath);
            final File coreDir = new File(context.getFilesDir(), "tbs_core");
            TbsFileUtils.deleteFile(coreDir, true, false);
            final boolean copied = copyFile(new File(apkPath), new File(coreDir, "x5.tbs"));
            // On a failed copy status becomes -1, and getInstalledVersion then reports 0.
            TbsInstallProperties.save("install_status", copied ? "2" : "-1");
            LogUtils.log("TbsInstaller", "TbsInstaller-installTbsCore done, success=" + copied, true);
        }
        finally {
            installLock.unlock();
            installer.unlockInstall();
        }
    }

    // keeps a copy of the installed core of this version
    public static void copyCore(final Context context, final int version) {
        final TbsInstaller installer = getInstance();
        if (!installer.tryLockInstall(context)) {
            return;
        }
        installLock.lock();
        try {
            TbsInstallProperties.getInstance(context);
            TbsInstallProperties.save("copy_core_ver", String.valueOf(version), "copy_status", "0");
            // Copies only when the installed version equals version; otherwise copy_status becomes
            // -1 and no file is touched.
            final boolean copied = installer.getInstalledVersion(context) == version
                    && copyFile(new File(context.getFilesDir(), "tbs_core/x5.tbs"), new File(context.getFilesDir(), "tbs_core_copy/x5.tbs"));
            TbsInstallProperties.save("copy_status", copied ? "1" : "-1");
            LogUtils.i("TbsInstaller", "TbsInstaller-copyTbsCore version=" + version + " success=" + copied);
        }
        finally {
            installLock.unlock();
            installer.unlockInstall();
        }
    }

    private static boolean copyFile(final File from, final File to) {
        // Both callers pass a target inside a folder, so getParentFile is never null here.
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            final byte[] buffer = new byte[8192];
            // read gives -1 at end of stream, which ends the loop.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            // true means every byte was written and both streams closed; a failed close also lands
            // in the catch and gives false.
            return true;
        }
        catch (IOException e) {
            LogUtils.e("TbsInstaller", "copy " + from + " failed: " + e);
            return false;
        }
    }
}
