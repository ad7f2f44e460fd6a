/*
 * Robolectric tests for push handling. A push is delivered by starting MyFirebaseMessagingService
 * with a MESSAGING_EVENT intent, whose extras the service base turns into a RemoteMessage, and the
 * result is read back through the shadow NotificationManager. The last test calls
 * AppHelper.handleNotificationClick directly to check that a tap on the same message is reported
 * only once, the last reported id being kept in AppConfig's SharedPreferences.
 */
package com.prinorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.bridge.AppHelper;
import app.config.AppConfig;

import com.prinorel.activity.MainActivity;
import com.prinorel.service.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @Before
    public void setUp() {
        // AppConfig is a static singleton; clearing it means no instance from an earlier test is
        // reused.
        AppConfig.instance = null;
    }

    private void push(Intent message) {
        // startCommand(0, 1) runs onStartCommand, which calls onMessageReceived on this thread, so
        // any notification is posted before push returns.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void pushWithTitleAndBodyPostsTheTapNotificationOnTheBellChannel() {
        push(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "Hello")
                .putExtra("gcm.notification.body", "World")
                .putExtra("google.message_id", "m1")
                .putExtra("notification_id", "n7"));
        // 9002 and okviph5 are compared as the service sets them.
        Notification posted = notifications.getNotification(9002);
        assertEquals("okviph5", posted.getChannelId());
        assertEquals("Hello", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("World", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The content PendingIntent's saved intent shows what a tap delivers: MainActivity,
        // google.message_id copied as fcm_message_id, notification_id copied as is, and
        // from_notification set.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("m1", tap.getStringExtra("fcm_message_id"));
        assertEquals("n7", tap.getStringExtra("notification_id"));
        assertTrue(tap.getBooleanExtra("from_notification", false));
        // The channel's sound is the raw bell resource, given as an android.resource URI built
        // from the package name.
        assertEquals("android.resource://" + app.getPackageName() + "/raw/bell",
                manager.getNotificationChannel("okviph5").getSound().toString());
    }

    @Test
    public void dataPushWithoutBodyPostsNothing() {
        // Only a data key and no gcm.notification title or body, so getNotification() is null and
        // the service posts nothing.
        push(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "Only a title"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void secondTapOnTheSameMessageIsSkipped() {
        Intent tap = new Intent().putExtra("from_notification", true)
                .putExtra("notification_title", "Hello").putExtra("fcm_message_id", "m1");
        // The first tap is reported: the handler removes fcm_message_id from the intent and stores
        // m1 as the last reported id.
        AppHelper.handleNotificationClick(tap);
        assertFalse(tap.hasExtra("fcm_message_id"));
        SharedPreferences preferences = (SharedPreferences) AppConfig.getInstance().target;
        assertEquals("m1", preferences.getString("LAST_REPORTED_NOTIFICATION_MESSAGE_ID", ""));

        // The second tap carries the same id under google.message_id and title instead, so the
        // duplicate check must match the id whichever key it arrives under.
        Intent again = new Intent().putExtra("google.message_id", "m1").putExtra("title", "Hello");
        AppHelper.handleNotificationClick(again);
        // ShadowLog captures Log calls, so the skip is visible as a log line under the
        // NotificationClick tag.
        assertTrue(ShadowLog.getLogsForTag("NotificationClick").stream()
                .anyMatch(log -> log.msg.equals("skip duplicate click, messageId=m1")));
        // Only requires that the intent does not end up holding both keys.
        assertFalse(again.hasExtra("google.message_id") && again.hasExtra("fcm_message_id"));
    }
}
