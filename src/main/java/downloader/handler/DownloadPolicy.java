/*
 * Allows a download only when the context is non-null and TbsNetworkUtils reports a network type
 * other than 0.
 */
package downloader.handler;

import android.content.Context;

import utils.TbsNetworkUtils;

public final class DownloadPolicy {
    public static final Object downloadToken = new Object();

    public static boolean isDownloadAllowed(final Context context) {
        return context != null && TbsNetworkUtils.getNetworkType(context) != 0;
    }
}
