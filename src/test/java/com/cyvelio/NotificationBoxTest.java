/*
 * Opens the notification box for a signed-in client and checks what it lists, the TYPE it
 * requests, that it marks the news seen in Backend, and the panes shown for an empty or failing
 * box.
 */
package com.cyvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cyvelio.Setting.NotificationBoxActivity;

import org.junit.Test;

import backend.Backend;

/** The notification box lists the client's news and marks them seen. */
public class NotificationBoxTest extends AppTest {

    @Test
    public void listsTheNewsAndMarksThemSeen() throws Exception {
        signedIn(1, "555123456").commit();
        NotificationBoxActivity box = open(NotificationBoxActivity.class);
        View list = box.findViewById(R.id.recyclerView);
        assertTrue(until(() -> texts(list).contains("Nouveaux écouteurs en stock") && texts(list).contains("Livraison offerte ce week-end")));
        // The first request must carry TYPE 0.
        assertEquals("0", Backend.calls("selectNotificationBox").get(0).params.get("TYPE"));
        // Opening the box calls updateSeenNotification, and the first stored item's seen becomes
        // 1.
        assertTrue(until(() -> !Backend.calls("updateSeenNotification").isEmpty()));
        assertEquals(1, Backend.data().getJSONArray("notification_box").getJSONObject(0).getInt("seen"));
    }

    @Test
    public void anEmptyBoxAndAFailingOneShowTheirPanes() {
        // Client 2 has no news, so the empty pane shows and the list stays hidden.
        signedIn(2, "661234567").commit();
        NotificationBoxActivity box = open(NotificationBoxActivity.class);
        assertTrue(until(() -> box.findViewById(R.id.layNoData).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, box.findViewById(R.id.recyclerView).getVisibility());

        Backend.fail("selectNotificationBox");
        NotificationBoxActivity broken = open(NotificationBoxActivity.class);
        assertTrue(until(() -> broken.findViewById(R.id.layCheck).getVisibility() == View.VISIBLE));
    }
}
