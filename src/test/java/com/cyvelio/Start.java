/*
 * start() drives the launch, show() builds each screen and waits through settle(), and print()
 * walks the view tree depth first, so lines print in layout order. The Backend server must be
 * running before the splash starts, because the screens that follow fetch from it.
 */
package com.cyvelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.Backend;

/**
 * The app's start under Robolectric, README's start command: it starts the backend stand-in, plays
 * the launcher's part, starts SplashActivity, lets its 1.5 s pass, opens the screen it starts and prints that screen's class
 * and visible texts. Given -Dphone=<number>, it also types that number on the sign-in screen, taps
 * the button as a user would, and prints the screen that sign-in opens.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Starts the server once per JVM and reloads the data file, so each run begins from the
        // same data.
        Backend.start();
        // Firebase's init provider, which Robolectric does not run.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Real time must pass for the splash's delay before the main looper is idled.
        Thread.sleep(1600);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The next screen is whichever one the splash started, so its class is read from the
        // intent.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = show(screen, next);
        String phone = System.getProperty("phone", "");
        // Only a screen with a phone field, the sign-in screen, takes the typed number; with a
        // session the dashboard opens and the property is ignored.
        if (!phone.isEmpty() && activity.findViewById(R.id.editPhone) != null) {
            ((EditText) activity.findViewById(R.id.editPhone)).setText(phone);
            activity.findViewById(R.id.btnSignIn).performClick();
            settle();
            next = shadowOf(activity).getNextStartedActivity();
            show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
    }

    private static Activity show(Class<? extends Activity> screen, Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        System.out.println("Screen: " + screen.getName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    /** Lets the backend's answers arrive and the screen's animations run, for about three seconds. */
    private static void settle() throws InterruptedException {
        // Each step sleeps 100 ms of real time, for answers that arrive on other threads, and
        // moves the main looper 100 ms, for its queued work; 30 steps make the total.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void print(View view) {
        // An invisible view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead; "" + hint gives "null" when there is no
            // hint, so that text is dropped on the next line.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "" + text.getHint();
            if (!shown.isEmpty() && !shown.equals("null")) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
