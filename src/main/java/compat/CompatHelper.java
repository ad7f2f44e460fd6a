/*
 * Static one-line wrappers around framework calls for window insets, notification builders and TLS
 * sockets. Each passes its arguments through unchanged. These framework methods were added in API
 * level 29, so callers must check the SDK version before using them.
 */
package compat;

import android.app.Notification;
import android.graphics.Insets;
import android.net.ssl.SSLSockets;
import android.view.WindowInsets;

import javax.net.ssl.SSLSocket;

public abstract class CompatHelper {
    public static WindowInsets.Builder createWindowInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder createWindowInsetsBuilderFrom(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }
    public static void setContextual(
            Notification.Action.Builder builder, boolean isContextual) {
        builder.setContextual(isContextual);
    }

    public static void clearBubbleMetadata(Notification.Builder builder) {
        // Passing null removes any bubble metadata, so the notification is not shown as a bubble.
        builder.setBubbleMetadata(null);
    }

    public static void setContextualActionsAllowed(Notification.Builder builder,
                                                   boolean isContextualActionsAllowed) {
        builder.setAllowSystemGeneratedContextualActions(isContextualActionsAllowed);
    }

    /**
     * Changes the builder in place; the result shows up only in insets built afterwards.
     */
    public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    /**
     * SSLSockets throws IllegalArgumentException for a socket that SSLSockets.isSupportedSocket
     * rejects.
     */
    public static void enableSessionTickets( SSLSocket s) {
        SSLSockets.setUseSessionTickets(s, true);
    }

    public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

}
