/*
 * Reads notification-click extras from an incoming intent and reports each message once, by
 * keeping the last reported message id in shared preferences. It then strips the extras so the
 * same intent is not handled again. It also checks whether a server-supplied version string is
 * newer than the built-in "1.0.7". If it is, it prepares the shared DownloadManager singleton and
 * shows an UpdateDialog sized to the screen. A separate helper registers the "okviph5"
 * notification channel and leaves an existing one untouched.
 */
package app.bridge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.transition.j0_2;

import app.config.AppConfig;

import com.bumptech.glide.c_2;
import com.prinorel.official.new88.R;

import common.Constants;
import dialogs.UpdateDialog;

import java.lang.ref.SoftReference;

import update.DownloadManager;
import util.UrlUtils;

public abstract class AppHelper {
    public static final String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * Returns the first argument that is neither null nor empty, or null when every argument is,
     * so ("", null, "x") yields "x".
     */
    public static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    public static void handleNotificationClick(Intent intent) {
        if (intent == null) return;

        boolean fromNotification = intent.getBooleanExtra("from_notification", false);
        String title = intent.getStringExtra("notification_title");
        String body = intent.getStringExtra("notification_body");
        String messageId = intent.getStringExtra("fcm_message_id");
        String notificationId = intent.getStringExtra("notification_id");

        // Each field falls back to other extra keys only when its main key is missing or empty;
        // for example a title absent under "notification_title" is read from "title", then from
        // "gcm.notification.title".
        if (TextUtils.isEmpty(title)) {
            title = firstNonEmpty(
                    intent.getStringExtra("title"),
                    intent.getStringExtra("gcm.notification.title")
            );
        }
        if (TextUtils.isEmpty(body)) {
            body = firstNonEmpty(
                    intent.getStringExtra("body"),
                    intent.getStringExtra("gcm.notification.body")
            );
        }
        if (TextUtils.isEmpty(messageId)) {
            messageId = firstNonEmpty(
                    intent.getStringExtra("google.message_id"),
                    intent.getStringExtra("messageId")
            );
        }
        if (TextUtils.isEmpty(notificationId)) {
            notificationId = intent.getStringExtra("notification_id");
        }

        // The click counts as a notification only when the explicit flag is set or a title or
        // message id was found; otherwise the method returns with the intent and its extras
        // untouched.
        NotificationData notificationData = (fromNotification || !TextUtils.isEmpty(title) || !TextUtils.isEmpty(messageId))
                ? new NotificationData(title, body, messageId, notificationId)
                : null;
        if (notificationData == null) return;

        // 点击回传去重：使用 messageId。
        String dedupKey = notificationData.messageId;
        // Only the single most recent message id is stored, so a click is skipped only when it
        // repeats the last reported id; an older id seen again after a different one is reported
        // again. The extras are still removed so the skipped intent is not examined twice.
        if (!TextUtils.isEmpty(dedupKey) && dedupKey.equals(((SharedPreferences) AppConfig.getInstance().target).getString("LAST_REPORTED_NOTIFICATION_MESSAGE_ID", ""))){
            Log.i("NotificationClick", "skip duplicate click, messageId=" + dedupKey);
            intent.removeExtra("from_notification");
            intent.removeExtra("notification_title");
            intent.removeExtra("notification_body");
            intent.removeExtra("fcm_message_id");
            intent.removeExtra("notification_id");
            return;
        }

        String token = ((SharedPreferences) AppConfig.getInstance().target).getString("GOOGLE_MSG_TOKEN", "");
        // The token itself never reaches the log; only "***" is written when one exists.
        Log.i("NotificationClick",
                "notification clicked, title=" + notificationData.title
                        + ", body=" + notificationData.body
                        + ", notificationId=" + notificationData.notificationId
                        + ", messageId=" + dedupKey
                        + ", token=" + (TextUtils.isEmpty(token) ? "" : "***")
                        + ", packageName=" + "com.example.app");
        // The id is saved after logging, and an empty id is never stored, so clicks without a
        // message id are never treated as duplicates.
        if(!TextUtils.isEmpty(dedupKey)){
            AppConfig.getInstance().putString("LAST_REPORTED_NOTIFICATION_MESSAGE_ID", dedupKey);
        }
        // With the extras gone, a later pass over the same intent finds no notification data and
        // returns early.
        intent.removeExtra("from_notification");
        intent.removeExtra("notification_title");
        intent.removeExtra("notification_body");
        intent.removeExtra("fcm_message_id");
        intent.removeExtra("notification_id");
    }

    public static void checkAndShowUpdate(FragmentActivity context, String appDownloads, String topUrl) {
        // A null version string aborts here, while an empty one skips the comparison below and
        // goes straight on to the dialog.
        if (appDownloads == null) return;
        Log.i("appDownloads", "进入这里:" + appDownloads);
        // 版本比较
        if (!TextUtils.isEmpty(appDownloads)) {
            String[] oldParts = "1.0.7".split("\\.");
            String[] newParts = appDownloads.split("\\.");
            int oldVersion = 0;
            int newVersion = 0;
            // Compares the dot-separated parts left to right and stops at the first unequal pair;
            // each part is cut at its first non-digit, and a missing or unparsable part counts as
            // 0. For "1.0.10" the parts 1 and 0 tie, then 7 < 10, so the dialog is shown; for
            // "1.0" the third pair is 7 against 0, so the method returns.
            for (int i = 0; oldVersion == newVersion && i < Math.max(oldParts.length, newParts.length); i++) {
                oldVersion = 0;
                try { oldVersion = Integer.valueOf(oldParts[i].replaceAll("\\D.*", "")); } catch (Exception ex) {}
                newVersion = 0;
                try { newVersion = Integer.valueOf(newParts[i].replaceAll("\\D.*", "")); } catch (Exception ex) {}
            }
            if (oldVersion >= newVersion) return;
        }
        j0_2 uiConfig = new j0_2();
        uiConfig.a = true;
        c_2.a = true;
        uiConfig.d = R.drawable.update_top_bg;
        uiConfig.c = R.color.color_but;
        uiConfig.b = true;
        // The context is held through a soft reference and read back through contextRef further
        // down; every later step assumes it is still reachable.
        DownloadManager.contextRef = new SoftReference<>(context);
        // Double-checked locking creates the singleton only once; the placeholder values set
        // inside are overwritten right below on every call, so the fields always reflect the
        // latest call.
        if (DownloadManager.instance == null) {
            synchronized (DownloadManager.class) {
                if (DownloadManager.instance == null) {
                    DownloadManager manager = new DownloadManager();
                    // 初始化核心参数
                    manager.apkUrl = ""; // 必填：APK下载地址
                    manager.apkName = ""; // apk name
                    manager.smallIcon = -1 ; // 通知栏小图标（必须）
                    manager.forceUpdate = false;
                    DownloadManager.instance = manager;
                }
            }
        }
        DownloadManager instance = DownloadManager.instance;
        instance.apkName = "app_update.apk";
        instance.apkUrl = UrlUtils.join("https://downloads.example/images", topUrl);
        instance.config = uiConfig;
        instance.smallIcon = R.drawable.logo;
        // These checks run against the values assigned just above, and any failure returns before
        // the dialog is built.
        if (TextUtils.isEmpty(instance.apkUrl)) {
            c_2.i("AppUpdate.DownloadManager", "apkUrl can not be empty!");
            return;
        }
        if (TextUtils.isEmpty(instance.apkName)) {
            c_2.i("AppUpdate.DownloadManager", "apkName can not be empty!");
            return;
        }
        if (!instance.apkName.endsWith(".apk")) {
            c_2.i("AppUpdate.DownloadManager", "apkName must endsWith .apk!");
            return;
        }
        instance.downloadPath = DownloadManager.contextRef.get().getExternalCacheDir().getPath();
        if (instance.smallIcon == -1) {
            c_2.i("AppUpdate.DownloadManager", "smallIcon can not be empty!");
            return;
        }
        // The authority is derived from the package name, so package "a.b" gives
        // "a.b.fileProvider".
        Constants.authority = DownloadManager.contextRef.get().getPackageName() + ".fileProvider";
        if (instance.config == null) {
            instance.config = new j0_2();
        }
        Context ctx = DownloadManager.contextRef.get();
        final UpdateDialog dialog = new UpdateDialog(ctx, R.style.UpdateDialog);
        dialog.forced = false;
        dialog.context = ctx;
        j0_2 cfg = DownloadManager.instance.config;
        // The dialog is added to the f list of the singleton's config, which is the same uiConfig
        // object assigned above.
        cfg.f.add(dialog);
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.dialog_update, null);
        dialog.setContentView(contentView);
        // On a screen 1080 pixels wide the dialog becomes 864 pixels wide, centered, with its
        // height wrapping the content.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 宽度取屏幕宽度的 80%
        params.width = (int) (ctx.getResources().getDisplayMetrics().widthPixels * 0.8f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        dialog.progressBar = contentView.findViewById(R.id.np_bar);
        dialog.updateButton = contentView.findViewById(R.id.btn_update);
        // The dialog itself handles clicks on the update button, and the button's tag starts at 0.
        dialog.updateButton.setOnClickListener(dialog);
        dialog.updateButton.setTag(0);
        ImageView imgTop = contentView.findViewById(R.id.imgTopBg);
        imgTop.setImageResource(cfg.d);
        dialog.updateButton.setBackgroundResource(cfg.c);
        dialog.show();
    }

    /**
     * NotificationChannel exists only from API 26. An existing channel returns early, because a
     * channel's settings are fixed once it is registered.
     */
    public static void createNotificationChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel("okviph5");
        if (channel != null) {
            return;
        }
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        channel = new NotificationChannel("okviph5", "okviph5", NotificationManager.IMPORTANCE_HIGH);
        channel.setShowBadge(true);
        channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // The second setSound call replaces the first, so the channel plays the packaged raw
        // "bell" resource with no audio attributes instead of the default notification tone.
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/bell");
        channel.setSound(soundUri, null);
        channel.enableVibration(false);
        manager.createNotificationChannel(channel);
    }
}
