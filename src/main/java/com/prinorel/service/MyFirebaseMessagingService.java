/*
 * Handles Firebase Cloud Messaging. On creation it fetches the current registration token and
 * passes it to onNewToken. onNewToken stores the token in AppConfig under GOOGLE_MSG_TOKEN and
 * posts message 1 to the DialogHandler with a 500 ms delay. onMessage, the MessageCallback this
 * service hands to DialogHandler, republishes the stored token through TokenLiveData.
 * onMessageReceived turns each message that has a non-empty title and body into a high-priority
 * notification that opens MainActivity.
 */
package com.prinorel.service;

import app.bridge.DialogHandler;
import app.bridge.MessageCallback;
import app.bridge.AppHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.prinorel.ViewModel.TokenLiveData;
import com.prinorel.activity.MainActivity;
import com.prinorel.official.new88.R;

import java.util.Map;

import notification.NotificationBuilder;

import app.config.AppConfig;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements MessageCallback {
    /**
     * Assigned in onCreate. onNewToken uses it without a null check, so it must exist before any
     * token arrives.
     */
    public DialogHandler handler;
    public static  final int DEFAULT_VALUE=0;
    @Override
    public void onMessage(Message msg) {
        // 将已保存的推送令牌发布给观察者
        TokenLiveData.getInstance().setValue(((SharedPreferences) AppConfig.getInstance().target).getString("GOOGLE_MSG_TOKEN", ""));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Task listeners run on the main thread after onCreate returns, so handler is already set
        // when onNewToken is called from here.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                onNewToken(task.getResult());
            } else {
                Log.w("FCM", "Fetching FCM registration token failed", task.getException());
            }
        });
        if (handler == null) {
            handler = new DialogHandler(this);
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        // 智能获取通知内容（兼容通知消息和数据消息）
        String title = remoteMessage.getNotification() != null ?
                remoteMessage.getNotification().getTitle() :
                data.get("title");

        // The notification payload wins whenever one exists, even if its body is null. The data
        // map is then not consulted, and the message is dropped below.
        String body = remoteMessage.getNotification() != null ?
                remoteMessage.getNotification().getBody() :
                data.get("body");

        // 提取自定义字段
        String notificationId = data.get("notification_id");
        String messageId = remoteMessage.getMessageId();

        // A message missing either text is ignored and shows no notification.
        if(title == null ||  body ==null || TextUtils.isEmpty(title) || TextUtils.isEmpty(body)){
            return;
        }

        // 创建通知渠道
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        AppHelper.createNotificationChannel(this);

        // 创建通知点击意图
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a MainActivity already on top is reused and gets these
        // extras through onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("from_notification", true);
        intent.putExtra("notification_title", title);
        intent.putExtra("notification_body", body);
        intent.putExtra("fcm_message_id", messageId);
        // 添加自定义数据
        intent.putExtra("notification_id", notificationId); // 传递原始字符串ID
        // Hashing the message id gives each message its own PendingIntent. Messages without an id
        // share 9002, and FLAG_UPDATE_CURRENT then swaps in the latest extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                TextUtils.isEmpty(messageId)?9002:messageId.hashCode(), // 唯一请求码
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE
        );

         NotificationBuilder builder = new NotificationBuilder(this, "okviph5");
        // Removes the notification from the shade once it is tapped.
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        builder.contentTitle = NotificationBuilder.parse(title);
        builder.contentText = NotificationBuilder.parse(body);
        builder.notification.icon = R.drawable.logo;
        builder.priority = Notification.PRIORITY_HIGH;
        builder.contentIntent = pendingIntent;
        builder.category = Notification.CATEGORY_MESSAGE;
        builder.visibility = Notification.VISIBILITY_PUBLIC;


        // 发送通知
        notificationManager.notify(9002, builder.build());


    }


    @Override
    public void onMessageSent(String messageId) {
        super.onMessageSent(messageId);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // A null token is not saved, but the delayed message is still posted, so observers get the
        // previously stored token.
        if(token!=null)
        AppConfig.getInstance().putString("GOOGLE_MSG_TOKEN",token);

        handler.sendEmptyMessageDelayed(1, 500);
    }
}
