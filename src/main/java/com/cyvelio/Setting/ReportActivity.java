/*
 * Lets the client send a free-text report to the server. A click on btnSubmit shows a modal
 * progress dialog and disables the button, then checks connectivity and that the trimmed message
 * is not empty. Each failed check undoes both before showing a toast. When both pass, one POST
 * carries CLIENT_ID and the message. Every reply and error path again dismisses the dialog and
 * re-enables the button, so the two always change together. setSession posts a CLIENT_ID, value
 * and state triple to a separate endpoint and ignores the outcome.
 */
package com.cyvelio.Setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvelio.Classes.CheckInternetConnection;
import com.cyvelio.R;
import com.cyvelio.Service.SingletonRequestQueue;

import java.util.HashMap;
import java.util.Map;

public class ReportActivity extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    Boolean connecting;
    CheckInternetConnection checkInternetConnection;

    EditText editMessage;
    Button btnSubmit;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_report);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sharedPreferences = getSharedPreferences("DataSaved", Context.MODE_PRIVATE);

        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        connecting = checkInternetConnection.isConnectingToInternet();

        editMessage = findViewById(R.id.editMessage);
        btnSubmit = findViewById(R.id.btnSubmit);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.response));
        progressDialog.setTitle(getString(R.string.in_progress));
        // Not cancelable, so back presses and outside taps cannot close it while a request is
        // pending; only the code paths below dismiss it.
        progressDialog.setCancelable(false);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                progressDialog.show();
                // Disabled before any check, so repeated taps cannot queue a second report while
                // this one is in progress.
                btnSubmit.setEnabled(false);

                connecting = checkInternetConnection.isConnectingToInternet();
                if (!connecting) {
                    btnSubmit.setEnabled(true);
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                } else {

                    // Trimmed here, so a message of only spaces becomes empty and is rejected
                    // below. It is final so the getParams override can capture it.
                    final String Message = editMessage.getText().toString().trim();

                    if (Message.trim().isEmpty()) {

                        btnSubmit.setEnabled(true);
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.fill_report), Toast.LENGTH_LONG).show();
                    } else {

                        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                                "https://shop.example/index.php/Shop/insertReport",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                        // A reply counts as accepted only if it is "SUCCESS", in
                                        // any case and ignoring outer whitespace. "FAILURE" and
                                        // any other text get the same try-again toast.
                                        if (response.trim().equalsIgnoreCase("SUCCESS")) {

                                            btnSubmit.setEnabled(true);
                                            progressDialog.dismiss();
                                            // Leaves the screen on success. The toast uses the
                                            // application context, so it still shows after the
                                            // activity closes.
                                            onBackPressed();
                                            Toast.makeText(getApplicationContext(), getString(R.string.thank_you_for_your_interest), Toast.LENGTH_LONG).show();

                                        } else if (response.trim().equalsIgnoreCase("FAILURE")) {

                                            progressDialog.dismiss();
                                            btnSubmit.setEnabled(true);
                                            Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();


                                        } else {
                                            progressDialog.dismiss();
                                            btnSubmit.setEnabled(true);
                                            Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Network and HTTP errors land here and show a
                                        // connection-quality message rather than the try-again
                                        // one.
                                        btnSubmit.setEnabled(true);
                                        progressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                                    }
                                }) {

                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<String, String>();
                                // CLIENT_ID falls back to 0 when none is stored and is then sent
                                // as "0".
                                params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                                params.put("REPORT", Message + "");
                                return params;
                            }
                        };
                        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                        // No retries, so a report is not submitted twice
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        // With -1 retries, Volley's retry check fails on the first timeout
                        // (attempt count 1 is not at most -1), so the error listener runs after a
                        // single attempt.
                        requestQueue.add(stringRequest);
                    }
                }
            }
        });
    }

    /**
     * Same back action as the system back button; the View parameter only lets it serve as a
     * layout click handler.
     */
    public void layBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Posts CLIENT_ID, VALUE and STATE to the sessionClient endpoint. Reply and error are both
     * dropped, so callers get no sign of whether the post arrived. value is sent as decimal text,
     * so 1500 becomes "1500".
     */
    private void setSession(final long value, final String state) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://shop.example/index.php/Shop/sessionClient",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                params.put("VALUE", value + "");
                params.put("STATE", state + "");
                return params;
            }
        };
        SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
    }
}
