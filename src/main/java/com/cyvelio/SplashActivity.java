/*
 * Applies the saved language, creates the notification channel and shows a splash layout. A
 * background thread then waits 1.5 seconds and opens either the dashboard or phone authentication,
 * depending on a saved session flag. In parallel, a POST request reports this screen to the
 * server, and its response and errors are ignored.
 */
package com.cyvelio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.cyvelio.Authentication.AuthenticationPhoneActivity;
import com.cyvelio.Classes.CheckInternetConnection;
import com.cyvelio.Service.SingletonRequestQueue;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Boolean connecting;
    CheckInternetConnection checkInternetConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preferences are read and the locale set before super.onCreate, so that the resources
        // used for the layout already use the chosen language.
        sharedPreferences = getApplicationContext().getSharedPreferences("DataSaved", MODE_PRIVATE);
        // When no language has been saved, the default comes from a string resource.
        String lang = sharedPreferences.getString("LANGUAGE", getString(R.string.fr));
        setLocale(lang);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash);
        // Every notification of the app is posted to this channel; from Android 8 on none shows without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not add a second one, so
            // running this on every launch is harmless.
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("CASA SHOP", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        editor = sharedPreferences.edit();
        connecting = checkInternetConnection.isConnectingToInternet();
        // The delay runs on a separate thread so the main thread stays free to draw the splash
        // screen. The finally block makes the navigation happen even if the sleep is interrupted.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // A missing SESSION flag counts as false, so a first launch goes to
                    // authentication.
                    if (sharedPreferences.getBoolean("SESSION", false)) {
                        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), AuthenticationPhoneActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

            }
        };
        thread.start();
        // Runs straight after the thread starts and does not wait for it, so the activity may have
        // finished before any reply arrives.
        sessionClient();

    }

    /**
     * Replaces the locale in the app's resource configuration and applies it with
     * updateConfiguration; a code such as "en" builds a Locale for that language.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration conf = getResources().getConfiguration();
        conf.locale = locale;
        getResources().updateConfiguration(conf, dm);
    }

    // USER SESSION
    private void sessionClient() {
        // Request a json response from the provided URL
        StringRequest jsonArrayRequestGetProfile = new StringRequest(Request.Method.POST, "https://api.example/index.php/Valleyshop/sessionClient", response -> {
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // With no stored id, the client id is sent as "0".
                params.put("CLIENT_ID", String.valueOf(sharedPreferences.getInt("CLIENT_ID", 0)));
                params.put("VALUE", "0");
                params.put("STATE", "SplashActivity");
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(jsonArrayRequestGetProfile);
    }
}
