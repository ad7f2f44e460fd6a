// Stand-in for the AppsFlyer SDK (an ad-attribution service that can't be had here): it keeps what
// it was initialised and started with, sends nothing, and tells the start listener that it started.
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    public String devKey;
    public Context context;
    public AppsFlyerRequestListener startListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * The AppsFlyer SDK keeps this conversion listener and reports attribution data to it; this
     * stub ignores it.
     */
    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        this.devKey = devKey;
        this.context = context;
        return this;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        this.startListener = listener;
        if (this.devKey == null) {
            listener.onError(41, "No dev key");
        } else {
            listener.onSuccess();
        }
    }
}
