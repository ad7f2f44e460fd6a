/*
 * Keeps a static handle to the application and starts AppsFlyer attribution when the process
 * starts.
 */
package com.prinorel.common.myapplication;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import downloader.handler.ConversionListener;

public class MyApp extends Application {
    public static MyApp instance;
    @Override
    public final void onCreate() {
        super.onCreate();
        // Set before the SDK calls, so code run from them can already reach the application
        // through instance.
        instance = this;
        Log.d("AppsFlyer111", "onCreate 启动--------");
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this);
        AppsFlyerLib.getInstance().start(this.getApplicationContext(), "", new ConversionListener(14));
    }
}
