package app.bridge;

public final class NotificationData {
    public final Object title;
    public final Object body;
    public final Object messageId;
    public final Object notificationId;

    public NotificationData(String title, String body, String messageId, String notificationId) {
        this.title = title;
        this.body = body;
        this.messageId = messageId;
        this.notificationId = notificationId;
    }
}
