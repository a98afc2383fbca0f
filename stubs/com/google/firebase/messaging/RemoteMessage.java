// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push message read from the extras of the intent that delivers it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Extras: "from" is the sender; "gcm.notification.body" is the notification's body (a message
 * without it has no notification); every other key not starting with "gcm." or "google." is a
 * data entry, its value as text.
 */
public final class RemoteMessage {

    public static final class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        String body = extras.getString("gcm.notification.body");
        notification = body == null ? null : new Notification(body);
        for (String key : extras.keySet()) {
            // Unlike Firebase, "collapse_key" and "message_type" stay in the data here.
            if (!key.equals("from") && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
