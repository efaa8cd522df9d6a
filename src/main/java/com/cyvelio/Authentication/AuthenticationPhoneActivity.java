/*
 * Signs a client in by phone: the click handler rejects short input, disables the button and posts
 * the number once. The answer either opens the session in the shared preferences and moves on to
 * the dashboard, or leaves this screen with a message. The disabled button is the only guard
 * against a second post, so the answer handler and the error handler both turn it back on.
 */
package com.cyvelio.Authentication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cyvelio.Classes.Config;
import com.cyvelio.DashboardActivity;
import com.cyvelio.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in by phone number. The server answers EXIST for a known number and SUCCESS for one it has
 * just registered; either opens the session, and DashboardActivity finishes the set-up from the
 * CONFIGURATION extra.
 */
public class AuthenticationPhoneActivity extends AppCompatActivity {
    /**
     * The preferences and their editor are made once in onCreate; the answer handler later writes
     * the session through this editor.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    EditText editPhone;
    Button btnSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_phone);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editPhone = findViewById(R.id.editPhone);
        btnSignIn = findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(v -> {
            // The input is trimmed before the length test, so " 555123456 " counts as nine
            // characters and passes, while eight digits fail.
            String phone = editPhone.getText().toString().trim();
            // An Algerian number has nine digits after the leading 0.
            if (phone.length() < 9) {
                Toast.makeText(getApplicationContext(), getString(R.string.phone_invalid), Toast.LENGTH_LONG).show();
            } else {
                // The button stays off until an answer or an error arrives, so a second tap cannot
                // post the number again.
                btnSignIn.setEnabled(false);
                verificationPhone(phone);
            }
        });
    }

    private void verificationPhone(String phone) {
        StringRequest request = new StringRequest(Request.Method.POST, Config.verificationPhone, response -> {
            btnSignIn.setEnabled(true);
            // Both answers are trimmed and compared without case. Any other text, an empty body
            // included, takes the retry branch.
            if (response.trim().equalsIgnoreCase(Config.EXIST) || response.trim().equalsIgnoreCase(Config.SUCCESS)) {
                editor.putBoolean(Config.SESSION, true);
                // The number saved is the same string that was just posted.
                editor.putString(Config.KEY_PHONE_NUMBER, phone);
                editor.apply();
                Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                intent.putExtra(Config.KEY_CONFIGURATION, true);
                startActivity(intent);
                // finish drops this screen, so pressing back from the dashboard does not return to
                // sign-in.
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        }, error -> {
            btnSignIn.setEnabled(true);
            Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(Config.KEY_PHONE_NUMBER, phone);
                return params;
            }
        };
        // A timeout of 0 leaves the wait unbounded, and a retry count below zero allows no retry,
        // so the number is sent once.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each call builds its own queue from the application context.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }
}
