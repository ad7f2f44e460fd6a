// Stand-in for Firebase Cloud Messaging's RemoteMessage, built from the extras that a push carries:
// its data keys, gcm.notification.title and .body, and google.message_id.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            // Keeps from, message_type, collapse_key and non-string values as text; Firebase's
            // getData drops those keys and non-String values.
            if (!key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        return data;
    }

    public String getMessageId() {
        return extras.getString("google.message_id");
    }

    /** Null when the push carries neither a notification title nor a body. */
    public Notification getNotification() {
        String title = extras.getString("gcm.notification.title");
        String body = extras.getString("gcm.notification.body");
        return title == null && body == null ? null : new Notification(title, body);
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
