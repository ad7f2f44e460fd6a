/*
 * Immutable holder for one notification's title, body and two identifiers; the constructor sets
 * all four fields once, and any of them may be null.
 */
package app.bridge;

public final class NotificationData {
    public final String title;
    public final String body;
    public final String messageId;
    public final String notificationId;

    public NotificationData(String title, String body, String messageId, String notificationId) {
        this.title = title;
        this.body = body;
        this.messageId = messageId;
        this.notificationId = notificationId;
    }
}
