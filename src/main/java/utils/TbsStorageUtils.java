/*
 * Reads the bytes available to the app on the data partition, and the versionCode of an APK file
 * without installing it, with -1 when the archive cannot be parsed.
 */
package utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class TbsStorageUtils {
    public static long getFreeSpace() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static int getApkVersion(final Context context, final File apkFile) {
        final PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkFile.getPath(), 0);
        return info == null ? -1 : info.versionCode;
    }
}
