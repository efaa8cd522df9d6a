/*
 * Lets a signed-in client rename themselves: onCreate fills the field from the saved name, and the
 * confirm tap posts the trimmed name with the saved client id. The saved name changes only after
 * the server answers SUCCESS, so a refused or failed post keeps the old one. The screen closes
 * only on success.
 */
package com.cyvelio;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cyvelio.Classes.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits the client's name: the saved CLIENT_NAME is shown, and a new one is sent to the server and
 * saved once it answers SUCCESS.
 */
public class EditProfileActivity extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    EditText editClientName;
    Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on the decor view before the layout is inflated, so this screen lays out left to
        // right whatever the locale's direction.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_edit_profile);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_DATA_SAVE, MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editClientName = findViewById(R.id.editClientName);
        btnConfirm = findViewById(R.id.btnConfirm);
        // An empty string shows when no name has been saved yet.
        editClientName.setText(sharedPreferences.getString(Config.KEY_CLIENT_NAME, ""));
        btnConfirm.setOnClickListener(v -> {
            String name = editClientName.getText().toString().trim();
            // A name made only of spaces trims to empty and is refused here, with no request sent.
            if (name.isEmpty()) {
                Toast.makeText(getApplicationContext(), getString(R.string.fill_name), Toast.LENGTH_LONG).show();
            } else {
                updateProfile(name);
            }
        });
    }

    private void updateProfile(String name) {
        StringRequest request = new StringRequest(Request.Method.POST, Config.updateProfile, response -> {
            if (response.trim().equalsIgnoreCase(Config.SUCCESS)) {
                editor.putString(Config.KEY_CLIENT_NAME, name);
                editor.apply();
                Toast.makeText(getApplicationContext(), getString(R.string.sent_successfully), Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        }, error -> Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The id is stored as an int and sent as text. With no id saved, it is sent as
                // "0".
                params.put(Config.KEY_CLIENT_ID, "" + sharedPreferences.getInt(Config.KEY_CLIENT_ID, 0));
                params.put(Config.KEY_CLIENT_NAME, name);
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    /**
     * Its public one-View signature is the form a layout's onClick attribute calls.
     */
    public void layBack(View view) {
        onBackPressed();
    }
}
