/*
 * Builds a WebView in onCreateView with JavaScript and DOM storage on, and exposes a JsBridge
 * whose permission controller is an AppConfig wrapping this fragment. A URL may arrive before or
 * after the view exists: loadUrl always stores it but loads it only if the WebView is built, and
 * onCreateView loads any stored URL. Saving an image takes two steps. AppConfig.requestPermission
 * puts the base64 text in pendingImage and asks for permission. onRequestPermissionsResult then
 * either writes it to Pictures through saveBase64Image or shows a dialog that leads to this app's
 * settings page.
 */
package app.webview;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import app.bridge.JsBridge;
import app.config.AppConfig;

import com.prinorel.dialog.BaseWindow;
import com.prinorel.official.new88.R;

import java.io.File;
import java.io.FileOutputStream;

/** Holds the page's WebView, with JavaScript on and the JsBridge exposed to it as "JSBridge". */
public class WebFragment extends Fragment {
    public WebView webView;
    public JsBridge bridge;
    /**
     * Image waiting on a permission answer; it is cleared only after a successful save, so a
     * failed write keeps it.
     */
    public String pendingImage;
    /**
     * Last requested URL, kept so onCreateView can load it when loadUrl ran before the view
     * existed.
     */
    public String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // The cast throws unless the host activity is a FragmentActivity.
        bridge = new JsBridge((FragmentActivity) getActivity());
        bridge.permissionController = new AppConfig(this);
        webView.addJavascriptInterface(bridge, "JSBridge");
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    public void loadUrl(String url) {
        this.url = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked; an empty result counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveBase64Image(pendingImage);
        } else {
            // On denial the dialog's click opens this app's details page in system settings, where
            // the permission can be granted by hand.
            BaseWindow window = new BaseWindow((FragmentActivity) getActivity());
            window.title = getString(R.string.permission_image_title);
            window.clickListener = v -> {
                window.dismiss();
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getActivity().getPackageName(), null)));
            };
            window.show();
        }
    }

    /** Writes a plain base64 image, or a data:image/...;base64, URL, into the public Pictures folder. */
    public File saveBase64Image(String base64Img) {
        if (base64Img == null) return null;
        // Only the data URL prefix picks the extension: jpeg or jpg give .jpg, and anything else,
        // including plain base64 with no prefix, gives .png.
        String extension = base64Img.startsWith("data:image/jpeg") || base64Img.startsWith("data:image/jpg") ? ".jpg" : ".png";
        int comma = base64Img.indexOf(',');
        // Example: "data:image/png;base64,..." keeps only the text after the first comma, while a
        // string without the data: prefix is decoded whole.
        String data = base64Img.startsWith("data:") && comma >= 0 ? base64Img.substring(comma + 1) : base64Img;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + extension);
        try {
            // The mkdirs result is ignored; a missing folder shows up as an exception from the
            // stream below, which the catch turns into null.
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Base64.decode throws IllegalArgumentException on malformed input, and the catch
                // below handles that too.
                out.write(Base64.decode(data, Base64.DEFAULT));
            }
            // Scanning makes the new file visible to gallery apps without waiting for a later
            // rescan.
            MediaScannerConnection.scanFile(getActivity(), new String[]{file.getPath()}, null, null);
            pendingImage = null;
            return file;
        } catch (Exception e) {
            Log.e("WebFragment", "saveBase64Image failed", e);
            return null;
        }
    }
}
