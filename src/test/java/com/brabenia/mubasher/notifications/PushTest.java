/*
 * Tests the two messaging services through Robolectric service controllers. Against the local
 * backend, a refresh registers the token once and stores it, and a second refresh with the same
 * token sends nothing. Against a server that answers 500, the token isn't stored, so a later
 * refresh against the working backend registers it. A message intent with title and body extras
 * becomes one notification whose tap opens the main activity.
 */
package com.brabenia.mubasher.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import backend.Backend;

import com.brabenia.mubasher.MainActivity;
import com.brabenia.mubasher.R;
import com.brabenia.mubasher.TestSupport;
import com.brabenia.mubasher.locale.PushTokenStore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpsServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The push token goes to the backend once, and again after the backend refused it; a push message
 * becomes a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void refreshedTokenIsSentOnceAndStored() throws Exception {
        Backend backend = TestSupport.backend("channels.json");
        try {
            Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
            // The same token instance is read before the service runs, so it can be compared with
            // what the service sends and stores.
            String token = FirebaseInstanceId.getInstance().getToken();
            PushTokenStore store = new PushTokenStore(RuntimeEnvironment.getApplication());

            // startCommand delivers the intent as the system would, with a different start id on
            // each call.
            Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
            TestSupport.await("the stored token", () -> token.equals(store.getToken()));
            assertEquals(1, backend.registrations.size());
            assertEquals(token, backend.registrations.get(0).get("token"));
            assertTrue(backend.registrations.get(0).get("device").contains("\"manufacturer\""));

            Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 2);
            // A refresh that should send nothing gives no condition to wait for, so a fixed
            // half-second lets any stray request arrive before the count is checked.
            Thread.sleep(500);
            assertEquals(1, backend.registrations.size());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void tokenRefusedByTheServerIsSentAgainAtTheNextRefresh() throws Exception {
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        List<String> refused = Collections.synchronizedList(new ArrayList<>());
        // A bare HTTPS server whose single handler, at the root path, refuses every request.
        HttpsServer failing = Backend.server();
        failing.createContext("/", exchange -> {
            refused.add(exchange.getRequestURI().getPath());
            // A length of -1 sends no body, and closing the exchange ends the response.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
            TestSupport.await("the refused registration", () -> !refused.isEmpty());
            // The half-second after the refused request lets the service handle the failure before
            // the store is read.
            Thread.sleep(500);
            // The refused token must not be kept, so that the next refresh sends it again.
            assertEquals("", new PushTokenStore(RuntimeEnvironment.getApplication()).getToken());
        } finally {
            // stop(0) closes the server without waiting, before the working backend starts.
            failing.stop(0);
        }

        Backend backend = TestSupport.backend("channels.json");
        try {
            // The token goes to the working backend this time because the refused one was never
            // stored.
            Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 2);
            TestSupport.await("the registration", () -> backend.registrations.size() == 1);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void messageBecomesANotificationThatOpensTheApp() {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "هدف").putExtra("body", "النتيجة ١-٠");
        // No await follows, so the notification must be posted while startCommand runs.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class, message)
                .create().startCommand(0, 1).get();

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("هدف", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("النتيجة ١-٠", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        PendingIntent content = notification.contentIntent;
        // The content intent is read back from the shadow's saved intent, and it must target the
        // main activity.
        assertEquals(MainActivity.class.getName(), shadowOf(content).getSavedIntent().getComponent().getClassName());
    }
}
