/*
 * Stand-in for Firebase's RemoteMessage: a push message whose notification carries the "title" and
 * "body" extras that FirebaseMessagingService was started with.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        // Any non-null extras give a Notification here, even with neither title nor body; the
        // library gives null when a message has no notification payload.
        notification = extras == null ? null : new Notification(extras.getString("title"), extras.getString("body"));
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
