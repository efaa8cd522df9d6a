/*
 * Shows the client's balance and payout-request history, and lets the client send a withdrawal
 * request. onCreate checks connectivity and either shows a retry panel or calls getTransaction,
 * which first calls getInfo (balance fetch plus click handlers) and then posts for the request
 * list that feeds the inner adapter. The balance field written by getInfo is shared with the
 * withdraw handler, which gates on it, shows it and sends it. valid() keeps the confirm button in
 * step with the payment mode, the text fields and the location returned through setPermission and
 * onActivityResult. The panels layPro, layProfile and layCheck are switched so that loading,
 * content or retry shows.
 */
package com.cyvelio.Setting;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvelio.Classes.CheckInternetConnection;
import com.cyvelio.Listitem.ListItemTransaction;
import com.cyvelio.R;
import com.cyvelio.Service.SingletonRequestQueue;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceActivity extends AppCompatActivity {


    /**
     * Reused by every retry path to recheck connectivity before fetching again.
     */
    CheckInternetConnection checkInternetConnection;

    /**
     * Last connectivity result, refreshed in onCreate, in getTransaction and on each retry click.
     */
    Boolean connecting;

    // internet


    ProgressDialog progressDialog;

    /**
     * Assigned only when the withdraw sheet opens; valid() dereferences it, so every path that
     * calls valid() runs after the sheet has set it.
     */
    Button btnConfirm;

    /**
     * Preferences file "DataSaved", the source of CLIENT_ID for every request and of the stored
     * name, CCP, address and coordinates used to prefill the withdraw sheet.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    // recyclerView

    RecyclerView recyclerViewTransaction;
    /**
     * Rebuilt on every getTransaction call, always over the same listItemTransaction list, so the
     * activity and the adapter share one list.
     */
    RecyclerViewAdapterTransaction recyclerViewAdapterTransaction;
    GridLayoutManager gridLayoutManagerTransaction;

    /**
     * Written by getInfo's response and read by the withdraw gate, the sheet title and the
     * CLIENT_BALANCE parameter; until a response arrives it stays 0.0, so a tap on the request
     * panel shows the insufficient-balance dialog.
     */
    Double balance = 0.0;
    /**
     * Cleared and refilled in place by the transaction response; the adapter keeps this reference,
     * so the list must be mutated rather than replaced.
     */
    List<ListItemTransaction> listItemTransaction = new ArrayList<>();
    /**
     * Groups thousands and keeps at most two fraction digits, with separators from the default
     * locale, e.g. 12345.5 becomes "12,345.5" and 1500.0 becomes "1,500".
     */
    final DecimalFormat decim = new DecimalFormat("#,###.##");
    /**
     * layNoDataTransaction is shown when the server answers no_data; layCommissionPaid is shown
     * only after a transaction list parses.
     */
    LinearLayout layNoDataTransaction, layCommissionPaid;

    // payment
    String latitude, longitude;
    /**
     * Set to 1 by radio1 (account field enabled) and to 2 by radio2 (address field enabled);
     * valid() and the MODE_PAYMENT parameter read it.
     */
    int mode_payment = 1;
    /**
     * layProfile holds the loaded content and layCheck the offline retry panel; the code keeps one
     * of these or layPro showing at a time.
     */
    LinearLayout layProfile , layCheck;
    /**
     * Shown while a transaction fetch is in flight and hidden once any response or error arrives.
     */
    RelativeLayout layPro;
    RelativeLayout layStatistic, layRequest;



    /**
     * Bound again each time the withdraw sheet opens; valid() and the confirm handler read them.
     */
    EditText editClientCCP, editClientNameCCP, editAddress;
    /**
     * txtCheck is the retry control; its click listener is replaced on every offline or error
     * path.
     */
    TextView txtCheck, txtBalance, txtLastWeek, txtLastMonth, txtHistorical, txtCommissionPaid ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces left-to-right layout whatever the device locale, so the panels keep the same
        // arrangement.
        this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_balance);
        // set Portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // MODE_PRIVATE keeps the file readable only by this app.
        sharedPreferences = getSharedPreferences("DataSaved", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        // Checked once here; the retry listeners below check again on each tap.
        connecting = checkInternetConnection.isConnectingToInternet();

        layPro = findViewById(R.id.layPro);
        layStatistic = findViewById(R.id.layStatistic);
        layRequest = findViewById(R.id.layRequest);
        layCheck = findViewById(R.id.layCheck);
        layProfile = findViewById(R.id.layProfile);
        layNoDataTransaction = findViewById(R.id.layNoData);
        layCommissionPaid = findViewById(R.id.layCommissionPaid);

        txtCheck = findViewById(R.id.txtCheck);
        txtBalance = findViewById(R.id.txtBalance);
        txtLastWeek = findViewById(R.id.txtLastWeek);
        txtLastMonth = findViewById(R.id.txtLastMonth);
        txtCommissionPaid = findViewById(R.id.txtCommissionPaid);
        txtHistorical = findViewById(R.id.txtHistorical);

        recyclerViewTransaction = findViewById(R.id.recyclerView);
        recyclerViewTransaction.setHasFixedSize(true);
        // A span count of 1 makes the grid a single-column list.
        gridLayoutManagerTransaction = new GridLayoutManager(getApplicationContext(), 1);
        recyclerViewTransaction.setLayoutManager(gridLayoutManagerTransaction);

        // dailog internet
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.response));
        progressDialog.setTitle(getString(R.string.in_progress));
        // Not cancelable, so the user cannot dismiss it while a request is pending.
        progressDialog.setCancelable(false);

        // Offline start: hide content and loading, show only the retry panel, and fetch nothing
        // until a tap finds a connection.
        if (!connecting) {
            layProfile.setVisibility(View.GONE);
            layPro.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);
            // On a tap with a connection the loading panel shows and getTransaction fetches both
            // the account info and the list; otherwise only a toast appears and the panel stays.
            txtCheck.setOnClickListener(v -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting) {
                    layProfile.setVisibility(View.GONE);
                    layCheck.setVisibility(View.GONE);
                    layPro.setVisibility(View.VISIBLE);
                    getTransaction();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            // Online start goes straight to the combined info and transaction fetch.
            getTransaction();
        }

    }



    /**
     * Posts CLIENT_ID and expects a JSON array whose first element holds an all_data array of
     * account rows; each row overwrites balance and both text views, so with several rows the last
     * one wins. It also registers the statistic and withdraw click listeners, replacing any set by
     * an earlier call.
     */
    private void getInfo() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://shop.example/index.php/Store/selectInfoAccount2",
                response -> {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject Jobject = jsonArray.getJSONObject(0);
                        // A missing all_data key or an empty outer array throws JSONException and
                        // lands in the catch below.
                        JSONArray jsonArray1 = Jobject.getJSONArray("all_data");

                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject object = jsonArray1.getJSONObject(i);
                            String cl_logo = object.getString("cl_logo");
                            String cl_name = object.getString("cl_name");
                            String cl_email = object.getString("cl_email");
                            String cl_address = object.getString("cl_address");
                            String cl_job = object.getString("cl_job");
                            String cl_ccp = object.getString("cl_ccp");
                            String cl_latitude = object.getString("cl_latitude");
                            String cl_longitude = object.getString("cl_longitude");
                            // The only place balance is assigned; the withdraw handler reads
                            // whatever value is here when it is tapped.
                            balance = object.getDouble("cl_balance");
                            Double cl_payed = object.getDouble("cl_payed");
                            Double cl_credit = object.getDouble("cl_credit");


                            // The balance is concatenated as a raw double without decim, e.g.
                            // 1500.0 shows as "1500.0" followed by the currency string.
                            txtBalance.setText(balance+" "+getString(R.string.da));
                            // cl_credit goes through decim, e.g. 2500.75 shows as "2,500.75".
                            txtCommissionPaid.setText(decim.format(cl_credit) + "");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure leaves the text views and balance as they were and only
                        // shows a toast.
                        Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }


                }, error ->
                Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show()) {
            // CLIENT_ID defaults to 0 when no id is stored, and the int is sent as text.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                return params;
            }
        };
        // All requests in this activity share the app-wide queue from SingletonRequestQueue.
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);

        // Registered with an empty body, so a tap on the statistic panel does nothing.
        layStatistic.setOnClickListener(v -> {

        });

        // Withdraw entry point: below the threshold a plain dialog explains the balance is
        // insufficient, otherwise the payout bottom sheet opens with prefilled fields.
        layRequest.setOnClickListener(v -> {
            try {
                // minimum balance needed for a withdrawal request
                if (balance < 1500.0){
                    final Dialog commend = new Dialog(BalanceActivity.this, R.style.dailog);
                    commend.setContentView(R.layout.dialog_send_commend);
                    commend.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    commend.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // Cancelable by back press, an outside tap or its own button.
                    commend.setCancelable(true);
                    commend.setCanceledOnTouchOutside(true);

                    TextView txtContant = commend.findViewById(R.id.txtContant);
                    TextView txtDialog = commend.findViewById(R.id.txt);
                    ImageView imgDialog = commend.findViewById(R.id.img);
                    txtDialog.setText("رصيدك غير كافي");
                    imgDialog.setImageDrawable(getResources().getDrawable(R.drawable.ic_purse));
                    txtContant.setText("رصيدك غير كافي لطلب سحب الأموال، تصفح الأسئلة المتكررة لمزيد من المعلومات.");

                    Button btnSend = commend.findViewById(R.id.btnSend);

                    btnSend.setOnClickListener(v1 -> commend.cancel());
                    commend.show();
                }else {

                    // A new sheet is built on every tap, so field state does not carry over
                    // between openings apart from what is prefilled from preferences.
                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(BalanceActivity.this);
                    bottomSheetDialog.setContentView(R.layout.dialog_request_payment);
                    bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                    // design_bottom_sheet is the material library's container for the sheet
                    // content; forcing STATE_EXPANDED shows every field without dragging.
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);

                    editClientCCP = bottomSheet.findViewById(R.id.editClientCCP);
                    editClientNameCCP = bottomSheet.findViewById(R.id.editClientNameCCP);
                    editAddress = bottomSheet.findViewById(R.id.editAddress);

                    LinearLayout layModePayment = bottomSheet.findViewById(R.id.layModePayment);

                    // A stored value equal to the text "NULL" (any case) counts as no value, so
                    // the field is not prefilled.
                    if (!sharedPreferences.getString("CLIENT_NAME", "").equalsIgnoreCase("NULL"))
                        editClientNameCCP.setText(sharedPreferences.getString("CLIENT_NAME", ""));

                    if (!sharedPreferences.getString("CCP", "").equalsIgnoreCase("NULL"))
                        editClientCCP.setText(sharedPreferences.getString("CCP", ""));


                    // The mode chooser is made visible only when the stored MODE_PAYMENT is 1.
                    if (sharedPreferences.getInt("MODE_PAYMENT", 0) == 1)
                        layModePayment.setVisibility(View.VISIBLE);


                    editAddress.setText(sharedPreferences.getString("ADDRESS", ""));
                    // Coordinates start from the stored address and are replaced by
                    // onActivityResult when a new location is picked.
                    latitude = sharedPreferences.getString("LATITUDE_ADDRESS", "");
                    longitude = sharedPreferences.getString("LONGITUDE_ADDRESS", "");

                    btnConfirm = bottomSheet.findViewById(R.id.btnConfirm);
                    // Run once now so the button reflects the prefilled fields, e.g. mode 1 with
                    // both account and name stored leaves it enabled at once.
                    valid(); // btnConfirm Enabled

                    TextView txtTitle = bottomSheet.findViewById(R.id.txtTitle);
                    TextView txtEdit = bottomSheet.findViewById(R.id.txtEdit);
                    RadioButton radio1 = bottomSheet.findViewById(R.id.radio1);
                    RadioButton radio2 = bottomSheet.findViewById(R.id.radio2);

                    // On Android M and later the picker opens only after the runtime location
                    // check; older versions open it directly. Request code 1 ties the result to
                    // onActivityResult.
                    txtEdit.setOnClickListener(v1 -> {
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                            setPermission(1);
                        else
                            startActivityForResult(new Intent(getApplicationContext(), LocationActivity.class), 1);

                    });

                    // The radios are made exclusive by hand: checking one unchecks the other,
                    // switches which field is editable, sets mode_payment and revalidates.
                    radio1.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            editClientCCP.setEnabled(true);
                            editAddress.setEnabled(false);
                            radio2.setChecked(false);
                            mode_payment = 1;
                            valid();
                        }

                    });

                    radio2.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            editAddress.setEnabled(true);
                            editClientCCP.setEnabled(false);
                            radio1.setChecked(false);
                            mode_payment = 2;
                            valid();
                        }

                    });

                    // The balance is followed by a literal "0", e.g. 1500.5 reads "1500.50"; the
                    // red colour is set through font markup inside bold tags.
                    txtTitle.setText(Html.fromHtml(" أنت بصدد سحب: " + "<b>" + "<font color=\"" + "#f7313b" + "\">" + "  " + balance + "0 " + "دج " + "</font>" + "</font>" + "</b>"));

                    // Each of the three watchers calls valid() on every keystroke, so the button
                    // tracks the current text.
                    editClientCCP.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // check Validation Button
                            valid();

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }

                    });


                    editClientNameCCP.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            // check Validation Button
                            valid();

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });


                    editAddress.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // check Validation Button
                            valid();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });


                    // A new progress dialog is created for each confirm tap and replaces the field
                    // set in onCreate; every response path dismisses it.
                    btnConfirm.setOnClickListener(v1 -> {
                        progressDialog = new ProgressDialog(BalanceActivity.this);
                        progressDialog.setTitle(getString(R.string.response));
                        progressDialog.setMessage(getString(R.string.in_progress));
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        // The values are captured as finals at tap time, so getParams sends what
                        // was on screen then, even if fields change before the request leaves.
                        final String ClientAddress = editAddress.getText().toString().trim();
                        final String ClientCCP = editClientCCP.getText().toString().trim();
                        final String ClientNameCCP = editClientNameCCP.getText().toString().trim();


                        StringRequest paymentRequest = new StringRequest(Request.Method.POST,
                                "https://shop.example/index.php/Store/insertRequestPayment",
                                response -> {
                                    // Only the trimmed body "SUCCESS" (any case) counts as
                                    // accepted; anything else is a failure.
                                    if (response.trim().equalsIgnoreCase("SUCCESS")) {

                                        progressDialog.dismiss();
                                        // Refetches the account info and the list, so the new
                                        // balance and request show without reopening the screen.
                                        getTransaction();
                                        final Dialog commend = new Dialog(BalanceActivity.this, R.style.dailog);
                                        commend.setContentView(R.layout.dialog_send_commend);
                                        commend.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        commend.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                        commend.setCancelable(true);
                                        commend.setCanceledOnTouchOutside(true);

                                        TextView txtContant = commend.findViewById(R.id.txtContant);
                                        txtContant.setText("شكرا لك، لقد تم إرسال طلبك لسحب الرصيد بنجاح وسيتم مراجعته وتأكيده في غضون 24 ساعة.");
                                        // The sheet closes only on success; after a failure it
                                        // stays open with the entered values.
                                        bottomSheetDialog.dismiss();

                                        Button btnSend = commend.findViewById(R.id.btnSend);

                                        btnSend.setOnClickListener(v2 -> commend.cancel());

                                        commend.show();

                                    } else {
                                        progressDialog.dismiss();
                                        // Re-enabling lets the user send again after a server
                                        // refusal.
                                        btnConfirm.setEnabled(true);
                                        Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                                    }
                                }, error -> {
                            progressDialog.dismiss();
                            // A network error re-enables the button the same way.
                            btnConfirm.setEnabled(true);
                            Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();

                        }) {
                            // All fields go out whatever the payment mode; the server gets the
                            // account, name and address together with mode_payment.
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                                params.put("CLIENT_ADDRESS", ClientAddress + "");
                                params.put("CCP", ClientCCP + "");
                                params.put("NAME_CCP", ClientNameCCP + "");
                                // Sends the balance held at send time, which is the amount named
                                // in the sheet title.
                                params.put("CLIENT_BALANCE", balance+ "");
                                params.put("LATITUDE_ADDRESS", latitude + "");
                                params.put("LONGITUDE_ADDRESS", longitude + "");
                                params.put("MODE_PAYMENT", mode_payment + "");
                                return params;
                            }
                        };
                        RequestQueue paymentQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                        // Keeps Volley's default timeout with a retry count of -1 and a backoff
                        // multiplier of 1.0, so Volley does not send the payment request again
                        // after a timeout.
                        paymentRequest.setRetryPolicy(new DefaultRetryPolicy(
                                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                                -1,
                                1.0f));
                        paymentQueue.add(paymentRequest);


                    });
                    bottomSheetDialog.show();
                }


            } catch (NullPointerException e) {
                e.printStackTrace();
            }


        });
    }

    /**
     * getInfo always runs first, even offline, so the balance and both click listeners are
     * refreshed on every call; the list fetch then runs only when a connection is found.
     */
    private void getTransaction() {

        getInfo();

        // Rebinding a fresh adapter to the shared list keeps the list showing whatever it held
        // from an earlier fetch until the new response arrives.
        recyclerViewAdapterTransaction = new RecyclerViewAdapterTransaction(listItemTransaction, this);
        recyclerViewTransaction.setAdapter(recyclerViewAdapterTransaction);
        connecting = checkInternetConnection.isConnectingToInternet();
        // Offline: the same retry panel as in onCreate, and its listener calls this method again.
        if (!connecting) {

            layPro.setVisibility(View.GONE);
            layProfile.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);
            txtCheck.setOnClickListener(v -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting) {
                    layPro.setVisibility(View.VISIBLE);
                    layProfile.setVisibility(View.GONE);
                    layCheck.setVisibility(View.GONE);
                    getTransaction();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://shop.example/index.php/Store/selectTransaction",
                    response -> {
                        // The server answers the plain text no_data when the client has no
                        // requests; the list is hidden and the empty panel shown.
                        if (response.trim().equalsIgnoreCase("no_data")) {
                            layPro.setVisibility(View.GONE);
                            layProfile.setVisibility(View.VISIBLE);
                            layNoDataTransaction.setVisibility(View.VISIBLE);
                            recyclerViewTransaction.setVisibility(View.GONE);
                            layCheck.setVisibility(View.GONE);
                        } else {
                            // Clearing before parsing stops repeated fetches from duplicating
                            // rows.
                            listItemTransaction.clear();

                            try {

                                JSONArray jsonArray = new JSONArray(response);
                                JSONObject Jobject = jsonArray.getJSONObject(0);
                                JSONArray jsonArray1 = Jobject.getJSONArray("all_data");


                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject object = jsonArray1.getJSONObject(i);

                                    int request_id = object.getInt("request_id");
                                    int client_id = object.getInt("client_id");
                                    double value = object.getDouble("value");
                                    // This local shadows the mode_payment field, so parsing the
                                    // list never changes the mode chosen in the sheet.
                                    int mode_payment = object.getInt("mode_payment");
                                    String ccp_account = object.getString("ccp_account");
                                    String address = object.getString("address");
                                    // These locals also shadow the latitude and longitude fields,
                                    // which stay as set by the sheet or the picker.
                                    String latitude = object.getString("latitude");
                                    String longitude = object.getString("longitude");
                                    int payed = object.getInt("payed");
                                    String note = object.getString("note");
                                    // The date shown on each row comes from the updated_at key,
                                    // not a creation time.
                                    String created_at = object.getString("updated_at");
                                    String cr = object.getString("cr");


                                    listItemTransaction.add(new ListItemTransaction(request_id, client_id, value, mode_payment, ccp_account, address, latitude, longitude, payed, note, created_at, cr));
                                }

                                layPro.setVisibility(View.GONE);
                                layProfile.setVisibility(View.VISIBLE);
                                layCommissionPaid.setVisibility(View.VISIBLE);
                                txtHistorical.setVisibility(View.VISIBLE);
                                recyclerViewTransaction.setVisibility(View.VISIBLE);
                                layNoDataTransaction.setVisibility(View.GONE);
                                layCheck.setVisibility(View.GONE);
                                // The adapter is told to redraw only after every row is added and
                                // the panels are switched.
                                recyclerViewAdapterTransaction.notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // On a parse failure the loading panel hides and the content panel
                                // shows with a toast.
                                layPro.setVisibility(View.GONE);
                                layProfile.setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                            }

                        }

                    }, error -> {
                // Any network error hides all content and shows the retry panel, whose listener
                // calls getTransaction again.
                layPro.setVisibility(View.GONE);
                layProfile.setVisibility(View.VISIBLE);
                layCommissionPaid.setVisibility(View.GONE);
                txtHistorical.setVisibility(View.GONE);
                recyclerViewTransaction.setVisibility(View.GONE);
                layNoDataTransaction.setVisibility(View.GONE);
                layCheck.setVisibility(View.VISIBLE);
                txtCheck.setOnClickListener(v -> {
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting) {
                        layPro.setVisibility(View.VISIBLE);
                        layProfile.setVisibility(View.GONE);
                        layCheck.setVisibility(View.GONE);
                        getTransaction();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                });
            }) {
                // Same CLIENT_ID parameter as getInfo, defaulting to 0.
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                    return params;
                }
            };
            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            requestQueue.add(stringRequest);
        }

    }
    /**
     * Opens a public web page through ACTION_VIEW in whatever app handles it; the View parameter
     * matches the signature of an XML onClick handler.
     */
    public void layValleyCom(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page/"));
        startActivity(browserIntent);
    }

    /**
     * With both location permissions granted and code 1, opens LocationActivity for result code 1.
     * Any other code makes the condition true but starts nothing. Otherwise both permissions are
     * requested under code 1, and onRequestPermissionsResult continues.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void setPermission(int requestCode) {
        if ((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) || requestCode != 1) {
            if (requestCode == 1) {
                startActivityForResult(new Intent(getApplicationContext(), LocationActivity.class), 1);

            }
        } else {
            // Both permissions are asked for together so the result check can require two grants.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // The picker opens only when exactly two results came back and both are granted; a
            // denial does nothing.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(getApplicationContext(), LocationActivity.class), 1);


            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick under code 1 is handled; a cancel leaves the address and
        // coordinates untouched.
        if (resultCode == RESULT_OK && requestCode == 1) {

            // LocationActivity returns an Address extra under "result" and a display string under
            // "fullAddress".
            Address result = (Address) data.getExtras().get("result");
            final String fullAddress = data.getExtras().getString("fullAddress");
            longitude = String.valueOf(result.getLongitude());
            latitude = String.valueOf(result.getLatitude());
            // setText below also fires the address watcher, so valid() runs again with the new
            // address.
            valid();
            editAddress.setText(fullAddress);

        }


    }


    /**
     * Mode 1 needs both account and name fields non-blank after trimming; mode 2 needs only the
     * address, e.g. mode 2 with an address of "  " stays disabled. The background and text colour
     * change along with the enabled state.
     */
    private void valid() {
        if ((mode_payment == 1 && !editClientCCP.getText().toString().trim().isEmpty() && !editClientNameCCP.getText().toString().trim().isEmpty())
                || (mode_payment == 2 && !editAddress.getText().toString().trim().isEmpty())) {
            btnConfirm.setEnabled(true);
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.round_button_enabled));
            btnConfirm.setTextColor(getResources().getColor(android.R.color.white));

        } else {
            btnConfirm.setEnabled(false);
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.round_button_disenabed));
            btnConfirm.setTextColor(Color.GRAY);

        }

    }


    /**
     * XML onClick target that acts like the system back key.
     */
    public void layBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Binds ListItemTransaction rows into row_transaction views, styling each row by its payed
     * state.
     */
    class RecyclerViewAdapterTransaction extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int previousPosition = 0;
        Context context;
        private List<ListItemTransaction> listItemTransaction;

        /**
         * Keeps the list reference it is given, so later changes to the activity's list show after
         * a notify.
         */
        public RecyclerViewAdapterTransaction(List<ListItemTransaction> listItemTransaction, Context context) {
            this.listItemTransaction = listItemTransaction;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View listItem = inflater.inflate(R.layout.row_transaction, viewGroup, false);
            return new MenuItemViewHolder(listItem);
        }

        /**
         * Rows are recycled, so each branch sets note visibility, strike-through, text and colour
         * itself rather than relying on earlier state.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder recyclerViewHolder, final int position) {

            // the shown request number is the id scaled by a fixed factor
            ((MenuItemViewHolder) recyclerViewHolder).txtTransactionId.setText("الطلب رقم " + listItemTransaction.get(position).getRequest_id() * 2513);
            ((MenuItemViewHolder) recyclerViewHolder).txtDate.setText(listItemTransaction.get(position).getCreated_at());

            // payed 0, 1 and -1 each choose their own icon, note handling, strike-through and
            // colour; any other value leaves the views as last bound.
            if (listItemTransaction.get(position).getPayed() == 0) {
                // Glide loads the remote icon into the row image, caching the fetched data on disk
                // and keeping the memory cache on.
                Glide.with(getApplicationContext())
                        .load("https://shop.example/Images/payed_0.png")
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .skipMemoryCache(false)
                        .into(((MenuItemViewHolder) recyclerViewHolder).circleImageView);
                ((MenuItemViewHolder) recyclerViewHolder).txtNote.setVisibility(View.GONE);
                ((MenuItemViewHolder) recyclerViewHolder).txtBalance.setPaintFlags(((MenuItemViewHolder) recyclerViewHolder).txtBalance.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                ((MenuItemViewHolder) recyclerViewHolder).txtBalance.setText("+" + decim.format(listItemTransaction.get(position).getValue()));
                ((MenuItemViewHolder) recyclerViewHolder).txtBalance.setTextColor(getResources().getColor(R.color.color));
            } else if (listItemTransaction.get(position).getPayed() == 1) {
                Glide.with(getApplicationContext())
                        .load("https://shop.example/Images/payed_1.png")
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .skipMemoryCache(false)
                        .into(((MenuItemViewHolder) recyclerViewHolder).circleImageView);
                // The text "NULL" (any case) means no note, so the note view is hidden.
                if (listItemTransaction.get(position).getNote().equalsIgnoreCase("NULL"))
                    ((MenuItemViewHolder) recyclerViewHolder).txtNote.setVisibility(View.GONE);
                else {
                    ((MenuItemViewHolder) recyclerViewHolder).txtNote.setVisibility(View.VISIBLE);
                    ((MenuItemViewHolder) recyclerViewHolder).txtNote.setText(listItemTransaction.get(position).getNote());
                }
                ((MenuItemViewHolder) recyclerViewHolder).txtBalance.setPaintFlags(((MenuItemViewHolder) recyclerViewHolder).txtBalance.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                ((MenuItemViewHolder) recyclerViewHolder).txtBalance.setText("+" + decim.format(listItemTransaction.get(position).getValue()));
                ((MenuItemViewHolder) recyclerViewHolder).txtBalance.setTextColor(getResources().getColor(R.color.color_13));
            } else if (listItemTransaction.get(position).getPayed() == -1) {

                Glide.with(getApplicationContext())
                        .load("https://shop.example/Images/payed_-1.png")
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .skipMemoryCache(false)
                        .into(((MenuItemViewHolder) recyclerViewHolder).circleImageView);
                if (listItemTransaction.get(position).getNote().equalsIgnoreCase("NULL"))
                    ((MenuItemViewHolder) recyclerViewHolder).txtNote.setVisibility(View.GONE);
                else {
                    ((MenuItemViewHolder) recyclerViewHolder).txtNote.setVisibility(View.VISIBLE);
                    ((MenuItemViewHolder) recyclerViewHolder).txtNote.setText(listItemTransaction.get(position).getNote());
                }
                ((MenuItemViewHolder) recyclerViewHolder).txtBalance.setPaintFlags(((MenuItemViewHolder) recyclerViewHolder).txtBalance.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                ((MenuItemViewHolder) recyclerViewHolder).txtBalance.setText("+" + decim.format(listItemTransaction.get(position).getValue()));
                ((MenuItemViewHolder) recyclerViewHolder).txtBalance.setTextColor(getResources().getColor(R.color.color_9));
            }


            previousPosition = position;

        }


        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return listItemTransaction != null ? listItemTransaction.size() : 0;
        }

        /**
         * Caches the row's image and text views so binding skips lookups.
         */
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

            CircleImageView circleImageView;
            TextView txtTransactionId, txtDate, txtNote, txtBalance;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                circleImageView = itemView.findViewById(R.id.circleImageView);
                txtTransactionId = itemView.findViewById(R.id.txtTransactionId);
                txtNote = itemView.findViewById(R.id.txtNote);
                txtBalance = itemView.findViewById(R.id.txtBalance);
                txtDate = itemView.findViewById(R.id.txtDate);
            }
        }
    }


    /**
     * XML onClick target that opens ValleycomActivity.
     */
    public void AboutUs(View view) {
        Intent i = new Intent(getApplicationContext(), ValleycomActivity.class);
        startActivity(i);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Posts CLIENT_ID with a value and state to the session endpoint; both the response and any
     * error are ignored.
     */
    private void setSession(final long value, final String state) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://shop.example/index.php/Store/sessionClient",
                response -> {


                }, error -> {

        }) {
            // The long value and the state are sent as text; a null state is sent as the text
            // "null".
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                params.put("VALUE", value + "");
                params.put("STATE", state + "");
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }


}
