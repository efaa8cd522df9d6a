package com.cyvelio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import com.cyvelio.Authentication.AuthenticationPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launch screen opens sign-in without a session and the dashboard with one. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Intent launch() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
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
        RuntimeEnvironment.getApplication().getSharedPreferences("DataSaved", Context.MODE_PRIVATE)
                .edit().putBoolean("SESSION", true).commit();
        assertEquals(DashboardActivity.class.getName(), launch().getComponent().getClassName());
    }
}
