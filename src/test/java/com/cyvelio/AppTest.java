/*
 * Base for the Robolectric screen tests. Before each test the test backend is restarted and
 * Firebase is set up; after it, Glide is torn down. Tests open screens through open, then drive
 * the main looper with idle or until. Both step Robolectric's clock and real time, so Volley's
 * background answers get delivered. tap, texts and text read the view tree as a user would see it.
 */
package com.cyvelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * What the screens' tests share: the backend stand-in with its data file loaded afresh, Firebase
 * initialised as its init provider would (Robolectric runs none), and ways to wait for Volley's
 * answers and read what a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Checked first, so an application that already has a Firebase app is not initialised a
        // second time.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app);
    }

    @After
    public void tearDownGlide() {
        // Resets Glide's singleton, so the next test's application gets a fresh one.
        Glide.tearDown();
    }

    /** The saved values of a signed-in client, as sign-in and the dashboard's set-up leave them. */
    protected SharedPreferences.Editor signedIn(int clientId, String phone) {
        // Returned uncommitted, so the caller can add values and then commit, as CartTest adds
        // LAST_COMMAND_ID. Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("DataSaved", 0).edit().putBoolean("SESSION", true).putBoolean("CONFIGURATION", true)
                .putInt("CLIENT_ID", clientId).putString("PHONE_NUMBER", phone).putInt("CL_LEVEL", 1);
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("DataSaved", 0);
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume. The short idle that follows
        // lets the requests made there answer.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(300);
        return activity;
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    /**
     * Runs the main looper for about ms milliseconds of both clocks: the real one, so that Volley's
     * answers arrive, and the looper's, so that animations and delayed posts run.
     */
    protected static void idle(long ms) {
        // Steps of 20 ms from 0 up to ms inclusive: idle(300) runs 16 steps, about 320 ms.
        for (long waited = 0; waited <= ms; waited += 20) step();
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    protected static boolean until(BooleanSupplier condition) {
        // 250 steps of 20 ms make the five seconds. The condition is checked after each step, so
        // at least one step runs even when it already holds.
        for (int i = 0; i < 250; i++) {
            step();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** Taps the visible text, as a finger would: the nearest view up from it that takes clicks gets the tap. */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no visible \"" + text + "\" in " + texts(root));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        // A hidden or gone view is skipped with its whole subtree. The first exact match in
        // depth-first child order wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The class name of the screen the activity started last, or null. */
    protected static String started(Activity activity) {
        // Only peeks, so the intent is still there for a later getNextStartedActivity.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** Volley's network threads now alive: each request queue that is made starts its own. */
    protected static long volleyThreads() {
        // Comparing the count before and after an action shows whether the action made a new
        // queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    private static void step() {
        // The looper's clock moves 20 ms and runs whatever is due. Then 20 ms of real time pass,
        // so Volley's threads can finish and post their answers for the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        sleep(20);
    }

    /** The text of the view with this id under root. */
    protected static String text(View root, int id) {
        // Throws a ClassCastException when the view is not a TextView, and a NullPointerException
        // when no view has the id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts a user sees under a view: visible TextViews, buttons and fields included. */
    protected static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // A hidden view hides its subtree, and empty texts are left out. Texts are listed in
        // depth-first order.
        if (view.getVisibility() != View.VISIBLE) return found;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }
}
