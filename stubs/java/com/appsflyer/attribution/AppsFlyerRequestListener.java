// Stand-in for the AppsFlyer SDK's request listener: told whether the attribution start went through.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
