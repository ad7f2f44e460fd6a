/*
 * Exposes methods to JavaScript running in a web view. They list the apps that accept shared text,
 * with their icons as PNG data URIs, report a status bar height, open links outside the app, and
 * share text through a chooser or a named package. The texts to share are first merged by
 * joinNonEmpty. Saving a base64 image checks the permission that fits the running API level. It
 * then either asks permissionController to request it or hands the image straight to the
 * WebFragment held as that controller's target.
 */
package app.bridge;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import app.webview.WebFragment;

import com.prinorel.official.new88.R;

import compat.PermissionUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsBridge {
    public final Context context;
    public static final String[] mediaPermissions = {Manifest.permission.READ_MEDIA_IMAGES};
    /**
     * Must be assigned before savaBase64Img is called, and its target is cast to the WebFragment
     * that saves images.
     */
    public AppConfig permissionController;

    /**
     * Joins the non-empty arguments with newlines and skips null or empty ones, so ("a", null,
     * "c") gives "a\nc" and three empty values give "".
     */
    public static String joinNonEmpty(@Nullable String first, @Nullable String second, @Nullable String third) {
        StringBuilder sb = new StringBuilder();
        if (first != null && !first.isEmpty()) {
            sb.append(first);
        }
        if (second != null && !second.isEmpty()) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(second);
        }
        if (third != null && !third.isEmpty()) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(third);
        }
        return sb.toString();
    }

    public JsBridge(FragmentActivity activity) {
        this.context = activity;
    }

    /**
     * Draws the drawable into a fixed 96x96 bitmap, stretching it whatever its own size, and
     * returns the PNG bytes as unwrapped base64; a null drawable or any failure gives null.
     */
    public static String drawableToBase64Png(Drawable drawable) {
        if (drawable == null) return null;
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, 96, 96);
            drawable.draw(canvas);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
        } catch (Exception ex) {
            Log.e("JSBridge", "drawableToBase64Png failed", ex);
            return null;
        } finally {
            // The bitmap is recycled after encoding, whether encoding succeeded or not, so its
            // memory is freed at once.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    @JavascriptInterface
    public String getShareApps() {
        JSONArray result = new JSONArray();
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            // Several activities of one package can accept the same intent, so packages are
            // deduplicated and only the first matching activity of each is listed.
            List<ResolveInfo> resolves = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            HashSet<String> dedup = new HashSet<>();

            for (ResolveInfo resolve : resolves) {
                if (resolve.activityInfo == null) continue;
                String packageName = resolve.activityInfo.packageName;
                if (packageName == null || !dedup.add(packageName)) continue;

                CharSequence label = resolve.loadLabel(pm);
                String appName = label == null ? packageName : label.toString();
                String iconBase64 = drawableToBase64Png(resolve.loadIcon(pm));

                JSONObject item = new JSONObject();
                item.put("packageName", packageName);
                item.put("appName", appName);
                // An icon that failed to encode becomes an empty string, so every item carries the
                // same three keys.
                item.put("icon", iconBase64 == null ? "" : ("data:image/png;base64," + iconBase64));
                result.put(item);
            }
        } catch (Exception e) {
            // An exception stops the loop but the items built so far are still returned; a failure
            // before the loop yields "[]".
            Log.e("JSBridge", "getShareApps failed", e);
        }
        return result.toString();
    }

    @JavascriptInterface
    public int nativeStatusBarHeight() {
        // getDimension returns pixels as a float, and the cast truncates toward zero.
        return (int) context.getResources().getDimension(R.dimen.y96);
    }

    @JavascriptInterface
    public void openExternalBrowser(String url) {
        try {
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            it.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and the selector leaves resolution to the action, category
            // and URL alone.
            it.setComponent(null);
            it.setSelector(null);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Exception e) {
            // Any failure, such as a null URL or no app able to open it, is only printed.
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void shareText(@Nullable String text1, @Nullable String text2, @Nullable String text3) {
        String title = joinNonEmpty(text1, text2, text3);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, title);
        // The chooser uses the fixed title "分享" and starts in a new task.
        Intent chooser = Intent.createChooser(share, "分享");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    @JavascriptInterface
    public void shareTextToApp(@Nullable String packageName,
                               @Nullable String text1,
                               @Nullable String text2,
                               @Nullable String text3) {
        String title = joinNonEmpty(text1, text2, text3);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, title);
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // A null or empty package leaves the intent open, and the system resolves it.
            if (packageName != null && !packageName.isEmpty()) {
                share.setPackage(packageName);
            }
            context.startActivity(share);
        } catch (Exception ex) {
            // When the named package cannot take the intent, the package is cleared and the same
            // text is offered through the chooser.
            Log.e("JSBridge", "shareTextToApp failed, fallback to chooser", ex);
            share.setPackage(null);
            Intent chooser = Intent.createChooser(share, "分享");
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }

    @JavascriptInterface
    public void savaBase64Img(String base64Img) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // S_V2 is API 32 and TIRAMISU is API 33, so exactly one of the two branches runs. Below 33
        // the write-storage permission is checked; from 33 on, the media-images permission is
        // checked.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (PermissionUtils.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 marks the storage-permission path, and the image string travels
                // with the request.
                permissionController.requestPermission(1, base64Img);
            } else {
                // 已有权限，直接保存
                WebFragment webFragment = (WebFragment) permissionController.target;
                // pendingImage is set before saving in both branches, so the fragment always holds
                // the latest image.
                webFragment.pendingImage = base64Img;
                webFragment.saveBase64Image(base64Img);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The list gets the media-images permission only when it is missing; request code 2
            // then tells this path apart from code 1 above.
            ArrayList needPermission = new ArrayList();
            // 检查权限
            String needCheckPermission = mediaPermissions[0];
            if (PermissionUtils.checkSelfPermission(context, needCheckPermission) != PackageManager.PERMISSION_GRANTED) {
                needPermission.add(needCheckPermission);
            }
            // 如果有没有授权权限
            if (!needPermission.isEmpty())
                permissionController.requestPermission(2, base64Img);
            else {
                // 已有权限，直接保存
                WebFragment webFragment = (WebFragment) permissionController.target;
                webFragment.pendingImage = base64Img;
                webFragment.saveBase64Image(base64Img);
            }
        }
    }
}
