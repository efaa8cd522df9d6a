/*
 * Turns each incoming Firebase Cloud Messaging message into one local notification that opens
 * DashboardActivity. onMessageReceived first loads the "DataSaved" preferences and the data
 * payload's "message" value into fields. It then shows the notification body if there is a
 * notification part, or else the data "message" if there is a data payload. generateNotification
 * reads the preferences field, so it must only run after onMessageReceived has set it, and a
 * message with neither part only produces log lines.
 */
package com.cyvelio.Service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cyvelio.DashboardActivity;
import com.cyvelio.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseInstanceService";
    SharedPreferences sharedPreferences;
    String message;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        sharedPreferences = getSharedPreferences("DataSaved", MODE_PRIVATE);

        message = remoteMessage.getData().get("message");

        if (remoteMessage.getNotification() != null) {
            generateNotification(getApplicationContext(), remoteMessage.getNotification().getBody());
        }

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // A message that has a notification part is shown once, above.
            if (remoteMessage.getNotification() == null) {
                generateNotification(getApplicationContext(), message);
            }
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void generateNotification(Context context, String message) {

        // nextInt(8999) yields 0 to 8998, so IDs range from 1000 to 9998; each message normally
        // gets its own notification, but a repeated draw replaces the earlier one.
        int notificationID = new Random().nextInt(9999 - 1000) + 1000;

        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // Concatenation turns a null message into the text "null" for the expanded view, while
        // setContentText receives the null itself.
        bigTextStyle.bigText(message + "");

        // The title joins the R.string.sir text and the saved CLIENT_NAME, falling back to
        // "Monsieur" when no name is saved.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "CASA SHOP")
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.sir) + " " + sharedPreferences.getString("CLIENT_NAME", "Monsieur"))
                .setContentText(message)
                .setStyle(bigTextStyle)
                .setSmallIcon(R.drawable.ic_logo_v2)
                .setColor(getResources().getColor(R.color.color))
                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0 /* Request code */, intent, 0))
                .setNumber(1)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());

        notificationManagerCompat.notify(notificationID /* ID of notification */, builder.build());

    }

    @Override
    public void onNewToken(String token) {
        // Only logs the token; nothing is stored or sent.
        Log.d(TAG, "Refreshed token: " + token);
    }

}
