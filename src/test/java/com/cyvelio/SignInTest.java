/*
 * Types a phone number on AuthenticationPhoneActivity, taps sign-in and follows the dashboard it
 * starts. It checks the prefs saved by sign-in and the dashboard, the catalogue and the welcome
 * notification.
 */
package com.cyvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;

import com.cyvelio.Authentication.AuthenticationPhoneActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Sign in by phone number, then the dashboard finishes the set-up. */
public class SignInTest extends AppTest {

    @Test
    public void knownNumberOpensTheDashboardWithTheCatalogue() {
        AuthenticationPhoneActivity signIn = open(AuthenticationPhoneActivity.class);
        ((EditText) signIn.findViewById(R.id.editPhone)).setText("0555123456");
        signIn.findViewById(R.id.btnSignIn).performClick();
        assertTrue(until(() -> shadowOf(signIn).peekNextStartedActivity() != null));
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(prefs().getBoolean("SESSION", false));

        DashboardActivity dashboard = open(DashboardActivity.class, next);
        // The dashboard is expected to save the client id and the current order id it fetched.
        assertTrue(until(() -> prefs().getInt("CLIENT_ID", 0) == 1 && prefs().getInt("LAST_COMMAND_ID", 0) == 1));
        assertTrue(until(() -> texts(dashboard.findViewById(R.id.recyclerView)).contains("Écouteurs sans fil")));
        // The extra time lets repeated fetches finish; the waiting-order count must stay at 1 and
        // not add up across them.
        idle(1500);
        assertEquals("one waiting order, however many fetches counted it", "1", text(dashboard.getWindow().getDecorView(), R.id.txtConOrder));
        // The first notification posted is expected to be the welcome one.
        Notification welcome = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.welcomeNotificationTitle), welcome.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aShortNumberIsRefusedAndANewOneRegistered() throws Exception {
        AuthenticationPhoneActivity signIn = open(AuthenticationPhoneActivity.class);
        EditText phone = signIn.findViewById(R.id.editPhone);
        phone.setText("05551");
        signIn.findViewById(R.id.btnSignIn).performClick();
        // A five-digit number is refused on the device, before verificationPhone is called.
        assertEquals(app.getString(R.string.phone_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.calls("verificationPhone").isEmpty());

        phone.setText("0699887766");
        signIn.findViewById(R.id.btnSignIn).performClick();
        assertTrue(until(() -> started(signIn) != null));
        // Index 4 is the fifth client, so this holds when the data file starts with four.
        // verificationPhone stores the number without its leading zero, while PHONE_NUMBER keeps
        // it as typed.
        assertEquals("699887766", Backend.data().getJSONArray("clients").getJSONObject(4).getString("cl_mob"));
        assertEquals("0699887766", prefs().getString("PHONE_NUMBER", ""));
    }
}
