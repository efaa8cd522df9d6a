/*
 * Builds MyFirebaseMessagingService under Robolectric, hands it a RemoteMessage made from a
 * Bundle, and then counts and reads the notifications the NotificationManager shadow holds.
 */
package com.cyvelio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.cyvelio.Service.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** A push message, delivered as the FCM service would, becomes a notification to the client by name. */
public class PushTest extends AppTest {

    @Test
    public void aMessageIsShownWithTheClientsName() {
        // The title is expected as "Monsieur " followed by the CLIENT_NAME saved in prefs.
        signedIn(1, "555123456").putString("CLIENT_NAME", "Amine Benali").commit();
        Bundle data = new Bundle();
        // The text travels in the data field "message" and is expected unchanged as the
        // notification's text.
        data.putString("message", "Votre commande est en route");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Monsieur Amine Benali", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Votre commande est en route", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aMessageWithANotificationPartAndDataIsShownOnce() {
        signedIn(1, "555123456").commit();
        Bundle both = new Bundle();
        // The gcm.n. keys give the message a notification part as well; with the same text also in
        // the data, the service must still post only one notification.
        both.putString("gcm.n.e", "1");
        both.putString("gcm.n.body", "Votre commande est livrée");
        both.putString("message", "Votre commande est livrée");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(both));
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }
}
