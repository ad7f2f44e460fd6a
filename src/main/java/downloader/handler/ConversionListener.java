/*
 * AppsFlyer request callback that only logs the result of sending the launch event, including the
 * error code and description on failure; it changes no state.
 */
package downloader.handler;

import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

public final class ConversionListener implements AppsFlyerRequestListener {
    public final int mode;

    public ConversionListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onSuccess() {
        Log.d("AppsFlyer111", "Launch sent successfully");
    }

    @Override
    public final void onError(int code, String message) {
        Log.d("AppsFlyer111", "Launch failed to be sent:\nError code: " + code + "\nError description: " + message);
    }
}
