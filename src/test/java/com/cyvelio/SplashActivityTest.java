/*
 * Starts SplashActivity with or without SESSION in prefs and reads the next activity it starts
 * once its delay has passed.
 */
package com.cyvelio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyvelio.Authentication.AuthenticationPhoneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launch screen opens sign-in without a session and the dashboard with one. */
public class SplashActivityTest extends AppTest {

    private Intent launch() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The delay must pass in real time before the main looper runs what the splash queued.
        Thread.sleep(1800);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutSessionOpensSignIn() throws Exception {
        assertEquals(AuthenticationPhoneActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void withSessionOpensDashboard() throws Exception {
        // SESSION set to true is enough to send the launch to the dashboard.
        prefs().edit().putBoolean("SESSION", true).commit();
        assertEquals(DashboardActivity.class.getName(), launch().getComponent().getClassName());
    }
}
