/*
 * File helpers for the download code: a lock file in the app's files directory with try-lock and
 * release, a free-space check against the configured minimum, and recursive deletion.
 */
package utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

import downloader.handler.TbsPreferenceManager;

public final class TbsFileUtils {
    public static FileOutputStream getLockFileStream(final Context context, final String name) {
        try {
            // Creates the file or truncates it; any failure to open is logged and returns null.
            return new FileOutputStream(new File(context.getFilesDir(), name));
        }
        catch (IOException e) {
            LogUtils.e("TbsFileUtils", "getLockFileStream " + name + ": " + e);
            return null;
        }
    }

    public static FileLock tryLock(final FileOutputStream stream) {
        try {
            // Returns null both when the lock is not available and when stream is null, since the
            // resulting NullPointerException is caught too.
            return stream.getChannel().tryLock();
        }
        catch (Exception e) {
            // held by another process, or by this one (OverlappingFileLockException)
            return null;
        }
    }

    public static void releaseLock(final FileLock lock, final FileOutputStream stream) {
        try {
            // Release and close are tried separately, so a failed release still closes the stream;
            // lock and stream must both be non-null.
            lock.release();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        try {
            stream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean hasEnoughFreeSpace(final Context context) {
        // Compares free bytes on the data partition with the configured minimum, 100 MiB by
        // default.
        return TbsStorageUtils.getFreeSpace() >= TbsPreferenceManager.getInstance(context).getMinFreeSpace();
    }

    // keepRoot: keep the given file/folder itself; filesOnly: delete files, keep the folders
    public static boolean deleteFile(final File file, final boolean keepRoot, final boolean filesOnly) {
        if (!file.exists()) {
            return true;
        }
        final File[] children = file.listFiles();
        if (children != null) {
            for (final File child : children) {
                deleteFile(child, false, filesOnly);
            }
        }
        // Example: for dir holding a.txt and sub/b, filesOnly deletes both files and keeps dir and
        // sub, while keepRoot alone removes everything inside dir but keeps dir. The result
        // reflects only the root; failed child deletions are ignored.
        if (keepRoot || filesOnly && file.isDirectory()) {
            return true;
        }
        return file.delete();
    }
}
