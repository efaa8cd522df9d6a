/*
 * Drives NotificationService against the local Backend server, which answers selectAllNotification
 * with one row per order notification carrying state flags and the last state told (st). Each test
 * stores a session through AppTest, starts the service as the app would, then waits for the posted
 * notifications. It also waits for the st values and seen flags the service writes back through
 * updateStateNotification and updateStateRequest. The helpers read posted notifications from
 * Robolectric's NotificationManager shadow and stored rows from Backend.data().
 */
package com.cyvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.cyvelio.Service.NotificationService;
import com.cyvelio.Service.ServiceReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Order and payment news polled in the background by NotificationService. */
public class NotificationServiceTest extends AppTest {

    /**
     * Title and text are joined with " | " so that a single contains() over all lines can match
     * either part; a notification with no text shows up as "null" here.
     */
    private List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            texts.add(n.extras.getString(Notification.EXTRA_TITLE) + " | " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    /**
     * Reads the row at notificationId - 1, so it assumes the notifications table holds ids 1, 2,
     * 3... in that order; the row the second test appends as id 3 keeps this true.
     */
    private int st(int notificationId) throws Exception {
        return Backend.data().getJSONArray("notifications").getJSONObject(notificationId - 1).getInt("st");
    }

    private void runService(Intent intent) {
        // startCommand(0, 1) passes no flags and start id 1, so onStartCommand sees the given
        // intent as a first start.
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void theDashboardStartsItAndItNotifiesAConfirmedOrderOnTheAppsChannel() throws Exception {
        signedIn(1, "555123456").putInt("LAST_COMMAND_ID", 1).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's delay needs real time to pass before the main looper is idled; otherwise it
        // has not yet started the dashboard.
        Thread.sleep(1600);
        idle(0);
        open(DashboardActivity.class, shadowOf(splash).getNextStartedActivity());
        // The dashboard is expected to start NotificationService itself; a null here means it
        // started no service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());

        runService(started);
        assertTrue(until(() -> String.join("\n", notificationTexts()).contains("تم تأكيد طلبك بنجاح")));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // On Android 8 and later a notification posted to a channel that was never created is not
        // shown, so every channel a notification uses must exist.
        for (Notification n : shadowOf(manager).getAllNotifications()) assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        assertTrue(until(() -> {
            try {
                // A read that throws counts as "not yet", since the lambda can't throw the checked
                // JSONException.
                return st(1) == 2;
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void eachStateChangeIsNotifiedOnceAndWrittenBack() throws Exception {
        signedIn(1, "555123456").commit();
        JSONObject data = Backend.data();
        data.getJSONArray("commands").getJSONObject(1).put("state", 0);          // order 2 declined
        data.getJSONArray("commands").getJSONObject(2).put("state", 3);          // order 3 in delivery
        data.getJSONArray("notifications").getJSONObject(1).put("st", 3);        // order 4 delivered, last told: 3
        data.getJSONArray("notifications").put(new JSONObject().put("notification_id", 3).put("command_id", 2).put("st", 1));
        // A boot broadcast to ServiceReceiver is expected to start the service, which the next
        // line then runs.
        new ServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        runService(shadowOf(app).getNextStartedService());

        // Exactly four are expected: order 3 now in delivery, the delivered order 4, the declined
        // order 2 and the payment request; a fifth would mean one was told twice.
        assertTrue(until(() -> notificationTexts().size() == 4));
        String all = String.join("\n", notificationTexts());
        assertTrue(all, all.contains("طلبك قيد الشحن"));
        // The order number in the text is the command id times 2513, here 4 × 2513 = 10052.
        assertTrue(all, all.contains("تم تسليم طلبك رقم " + 4 * 2513));
        assertTrue(all, all.contains("تم رفض طلبك"));
        assertTrue(all, all.contains("تم إرسال أموالك"));
        assertTrue(until(() -> {
            try {
                // st(2) must move from 3 to 4 for the delivered order 4 and st(3) from 1 to 0 for
                // the declined order 2, st(1) must reach 3, and the request must be marked seen.
                return st(1) == 3 && st(2) == 4 && st(3) == 0
                        && Backend.data().getJSONArray("requests").getJSONObject(0).getInt("seen") == 1;
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void aSecondStartKeepsOnePollAMinute() {
        signedIn(1, "555123456").commit();
        // Two starts on one service instance, with start ids 1 and 2; the second must not add a
        // second minute timer.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).startCommand(0, 2);
        idle(500);
        int polls = Backend.calls("selectAllNotification").size();
        // Only the main looper's clock is moved a minute, so the polls are expected to be
        // scheduled there. Worked: if 2 polls were counted after the starts, 3 and not 4 are
        // expected after the minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        idle(500);
        assertEquals("one poll a minute", polls + 1, Backend.calls("selectAllNotification").size());
    }

    @Test
    public void withoutSessionNothingIsAsked() {
        // No signedIn call, so no session is stored; the service must neither poll nor post.
        runService(new Intent(app, NotificationService.class));
        idle(300);
        assertTrue(Backend.calls("selectAllNotification").isEmpty());
        assertTrue(notificationTexts().isEmpty());
    }
}
