/* Stand-in for Firebase Cloud Messaging (not served here): the host delivers messages itself. */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /** A message with a data payload. */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
        this.notification = null;
    }

    /** A message with only a notification payload. */
    public RemoteMessage(String title, String body) {
        this.data = Collections.emptyMap();
        this.notification = new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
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
