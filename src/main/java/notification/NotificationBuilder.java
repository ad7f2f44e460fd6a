/*
 * Holds a notification's parts in public fields until build() hands them to Notification.Builder
 * for channelId; the notification field only stores the small icon and the flags.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/** Collects a notification's parts in fields and builds it through android.app.Notification.Builder. */
public final class NotificationBuilder {
    public final Context context;
    public final String channelId;
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public int priority;
    public String category;
    public int visibility;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /** Cuts a text to the 5120 characters that a notification keeps. */
    public static CharSequence parse(CharSequence text) {
        // null passes through; a 6000-character text comes back as its first 5120, and a shorter
        // one is unchanged. build() does not call this, so callers cut the fields themselves.
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public void setFlag(int flag, boolean on) {
        // Example: flags 0x2 after setFlag(0x10, true) become 0x12; a following setFlag(0x2,
        // false) leaves 0x10.
        notification.flags = on ? notification.flags | flag : notification.flags & ~flag;
    }

    public Notification build() {
        Notification built = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setPriority(priority)
                .setCategory(category)
                .setVisibility(visibility)
                .build();
        // ORed in, so flags the builder set itself stay on.
        built.flags |= notification.flags;
        return built;
    }
}
