/*
 * Classifies the active network into a small code, treating a present but unconnected network the
 * same as no network.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class TbsNetworkUtils {
    // 0 none, 1 other, 2 mobile, 3 Wi-Fi
    public static int getNetworkType(final Context context) {
        final NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 3;
        }
        // Any connected type besides Wi-Fi and mobile, such as ethernet, gives 1.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 1;
    }
}
