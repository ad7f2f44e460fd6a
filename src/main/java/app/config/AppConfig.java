/*
 * Wraps one target object whose type depends on how the instance was made, so each method casts
 * target and works only for its own kind. getInstance lazily builds one shared instance over the
 * app's private "app_config" preferences, and putString writes through it asynchronously with
 * apply(). requestPermission stores the image on the fragment before it asks, so the fragment's
 * permission callback can save it later.
 */
package app.config;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import app.bridge.JsBridge;
import app.webview.WebFragment;

import com.prinorel.common.myapplication.MyApp;

/**
 * The app's key-value store when made by getInstance() (target is the SharedPreferences), and a
 * bridge's permission controller when made over a WebFragment (target is that fragment).
 */
public final class AppConfig {
    public static AppConfig instance;
    public final Object target;

    public AppConfig(Object target) {
        this.target = target;
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig(MyApp.instance.getSharedPreferences("app_config", Context.MODE_PRIVATE));
        }
        return instance;
    }

    public void putString(String key, String value) {
        ((SharedPreferences) target).edit().putString(key, value).apply();
    }

    /** Asks for the storage (1) or media (2) permission; the fragment saves the image once granted. */
    public void requestPermission(int requestCode, String base64Img) {
        // Calling this on the getInstance() instance throws ClassCastException, since that target
        // is a SharedPreferences.
        WebFragment fragment = (WebFragment) target;
        // Stored before the request because the answer arrives later in
        // WebFragment.onRequestPermissionsResult, which saves pendingImage.
        fragment.pendingImage = base64Img;
        // Any code other than 1 falls back to JsBridge.mediaPermissions, so 2 and every other
        // value ask for the same set.
        String[] permissions = requestCode == 1
                ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} : JsBridge.mediaPermissions;
        fragment.requestPermissions(permissions, requestCode);
    }
}
