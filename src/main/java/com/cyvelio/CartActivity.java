/*
 * Shows the signed-in client's cart as loaded from the server, lets the client change quantities
 * or delete lines, and gathers delivery details in a bottom sheet before posting the order. When
 * the device is online, onCreate calls getStateApp. That call's response triggers getCartProduct,
 * which fills listItemCart, the three per-line delivery price lists and CommissionTotal, and then
 * calls Sum to set txtTotal and totalT. The order button opens the sheet only after those lists
 * are filled, and valid() keeps the confirm button disabled until the required fields are chosen.
 * After a successful post, getCurrentCommandId stores the new LAST_COMMAND_ID and reloads the cart
 * under it. Every request is identified by CLIENT_ID and LAST_COMMAND_ID read from the "DataSaved"
 * preferences.
 */
package com.cyvelio;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyvelio.Classes.CheckInternetConnection;
import com.cyvelio.Listitem.ListItemCart;
import com.cyvelio.Service.SingletonRequestQueue;
import com.cyvelio.Setting.LocationActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All requests go through the queue from SingletonRequestQueue. Volley delivers the listeners on
 * the main thread, so the fields below are read and written only from UI callbacks and need no
 * locking.
 */
public class CartActivity extends AppCompatActivity {

    CheckInternetConnection checkInternetConnection;
    /**
     * Result of the latest connectivity check. It is refreshed before every load attempt and on
     * each retry tap, not kept from onCreate.
     */
    Boolean connecting;

    SharedPreferences sharedPreferences;
    /**
     * The only writer for these preferences here; it stores LAST_COMMAND_ID once an order has gone
     * through.
     */
    SharedPreferences.Editor editor;

    GridLayoutManager gridLayoutManagerCart;
    RecyclerViewAdapterCart recyclerViewAdapterCart;
    RecyclerView recyclerViewCart;
    /**
     * The same list instance is handed to every RecyclerViewAdapterCart. getCartProduct clears and
     * refills it in place, so the adapter sees new rows after notifyDataSetChanged.
     */
    List<ListItemCart> listItemCart = new ArrayList<>();

    /**
     * Exactly one of these panels is meant to be visible at a time. layCheckCart is the offline or
     * failed-load panel with a retry label, layNoDataCart is the empty cart panel, and layProCart
     * is the loading panel.
     */
    LinearLayout layCheckCart, layNoDataCart, layTotalPrice;
    RelativeLayout layProCart;

    TextView txtCheckCart, txtTotal;

    Button btnCommander;

    /**
     * Order subtotal as last reported by the SumCommand endpoint. It is zero when the server
     * answers "NULL" and is sent as TOTAL with the order.
     */
    double totalT = 0;

    ProgressDialog progressDialog;

    /**
     * Groups thousands and keeps at most two fraction digits without trailing zeros, using the
     * default locale's symbols. For example, 1234.5 becomes "1,234.5" in an English locale and
     * 600.0 becomes "600".
     */
    final DecimalFormat decimalFormat = new DecimalFormat("#,###.##");

    EditText editClientName, editClientMob, editClientMob2, editClientComment,editAddress;

    Button btnConfirm;

    BottomSheetDialog bottomSheetDialog;

    Spinner spinnerCommune, spinnerWilaya;

    /**
     * In both lists, index 0 is a placeholder prompt. For wilayas, the spinner position itself is
     * sent to the server as WILAYA_CODE, so list order must match the server's codes.
     */
    List<String> listWilaya, listCommune;
    /**
     * Each list holds one price per cart line, taken from delivery_1, delivery_2 and delivery_3.
     * The sheet offers the maximum of each list as the price for the corresponding delivery zone.
     */
    List<Double> dAlger ,dOutAlger,dOutAlger2;

    ArrayAdapter<String> arrayAdapterCommune;
    ArrayAdapter<String> arrayAdapterWilaya;

    /**
     * Rebuilt every time the sheet opens. Position 0 is a zero-price placeholder, and positions 1
     * to 3 carry ids equal to their position.
     */
    List<ListDelivery> listDelivery = new ArrayList<>();
    ArrayAdapter<ListDelivery> arrayAdapterDelivery;
    Spinner spinnerDelivery;


    /**
     * Filled from the LocationActivity result. Until then they are null, and string concatenation
     * sends them to the server as the text "null".
     */
    String latitude, longitude;
    /**
     * Sum of sub_commission over the loaded cart lines. The plus and minus row buttons then shift
     * it by one unit commission per step.
     */
    Double CommissionTotal = 0.0;

    /**
     * Locale-aware parser used to read txtTotal back into a number. parse reads the leading number
     * and ignores the currency suffix that follows it.
     */
    NumberFormat format = NumberFormat.getInstance(Locale.getDefault());//add number format
    /**
     * Price of the chosen delivery option, reset to 0 for the placeholder, and sent as
     * PRICE_DELIVERY.
     */
    Double CostDelivery = 0.0;

    String cl_commune;

    int positionDelivery;

    /**
     * Starts at 1 so ordering is allowed until getStateApp answers. After that it holds the
     * "state" of the last element in the server's list, and the value 0 blocks the order button.
     */
    int state = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces left-to-right layout whatever the device locale is, so the screen keeps one
        // arrangement.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_cart);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Same preference file that holds CLIENT_ID and LAST_COMMAND_ID, which are read with a
        // default of 0 when absent.
        sharedPreferences = getSharedPreferences("DataSaved", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        connecting = checkInternetConnection.isConnectingToInternet();

        layCheckCart = findViewById(R.id.layCheckCart);
        layNoDataCart = findViewById(R.id.layNoDataCart);
        layTotalPrice = findViewById(R.id.layTotalPrice);
        layProCart = findViewById(R.id.layProCart);

        txtCheckCart = findViewById(R.id.txtCheckCart);
        txtTotal = findViewById(R.id.txtTotal);

        btnCommander = findViewById(R.id.btnCommander);

        // cart
        recyclerViewCart = findViewById(R.id.recyclerViewCart);
        // Rows are laid out in a single column; the grid manager is created with a span of 1.
        recyclerViewCart.setHasFixedSize(true);
        gridLayoutManagerCart = new GridLayoutManager(getApplicationContext(), 1);
        recyclerViewCart.setLayoutManager(gridLayoutManagerCart);

        // One bottom sheet is created here and reused on every tap of the order button. Its child
        // views, and any listeners attached to them, therefore persist between openings.
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.dialog_fin_command);

        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Keeps the keyboard closed when the sheet appears, so the form is visible before typing.
        bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Fetches the Material container that wraps the sheet content so its behavior can be
        // forced to fully expanded and the whole form shows at once.
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);


        listWilaya = new ArrayList<>();
        listCommune = new ArrayList<>();
        dAlger = new ArrayList<>();
        dOutAlger = new ArrayList<>();
        dOutAlger2 = new ArrayList<>();

        // Both spinners live inside the sheet's content, so they are looked up from the sheet
        // container rather than from the activity layout.
        spinnerCommune = bottomSheet.findViewById(R.id.spinnerCommune);
        spinnerWilaya = bottomSheet.findViewById(R.id.spinnerWilaya);

        // Placeholders go in before any server data, so real entries start at position 1 and
        // valid() can treat position 0 as "nothing chosen".
        listWilaya.add(0, getString(R.string.thing_wilaya));
        listCommune.add(0, getString(R.string.thing_common));

        progressDialog = new ProgressDialog(this);


        // communes
        arrayAdapterCommune = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, listCommune) {
            // Draws dropdown rows in black, presumably because the adapter is built with the
            // application context rather than the themed activity; the theme reason is an
            // assumption.
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.BLACK);
                return view;
            }
        };
        // The adapter wraps listCommune directly, so clearing and refilling that list changes what
        // the spinner shows.
        arrayAdapterCommune.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCommune.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps the chosen commune text. The order itself reads the spinner's selected
                // item instead.
                cl_commune = spinnerCommune.getItemAtPosition(i).toString();
                valid();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // wilayas
        arrayAdapterWilaya = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, listWilaya) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.BLACK);
                return view;
            }
        };
        arrayAdapterWilaya.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerWilaya.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Runs on every wilaya selection, including the automatic selection of position 0 when
            // getListWilaya installs the adapter. Each run reloads the commune list for the new
            // position.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int finalPosition, long l) {

                // Empties the communes and puts the placeholder back first, so communes of the
                // previous wilaya never mix with the new ones while the request is in flight.
                listCommune.clear();
                listCommune.add(0, getString(R.string.thing_common));

                // BALADIYA
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/index.php/Valleyshop/selectListBaladiya", response -> {
                    // The expected reply is a JSON array whose first object has an "all_data"
                    // array of rows, each carrying "baladiya_fr". A reply that does not parse is
                    // only logged, and the spinner then keeps just the placeholder.
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(response);
                        jsonArray = jsonArray.getJSONObject(0).getJSONArray("all_data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String commune = jsonObject.getString("baladiya_fr");
                            listCommune.add(commune);
                        }

                        spinnerCommune.setVisibility(View.VISIBLE);
                        // Installing the adapter again makes the spinner redraw from the refilled
                        // list and select its first entry.
                        spinnerCommune.setAdapter(arrayAdapterCommune);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                        error -> Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show()) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> params = new HashMap<>();

                        // The code is the spinner position. For example, the fifth real wilaya
                        // sits at position 5 behind the placeholder and sends "5"; the placeholder
                        // sends "0".
                        params.put("WILAYA_CODE", "" + finalPosition);

                        return params;
                    }
                };
                RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                requestQueue.add(stringRequest);


                // Runs before the commune reply arrives, so the confirm button reflects the new
                // wilaya immediately.
                valid();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        getListWilaya();



        // Opens the order sheet, but only when the app state allows orders and the cart data has
        // loaded.
        btnCommander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A state of 0 from getStateApp means ordering is currently refused.
                if (state == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.stateApp), Toast.LENGTH_LONG).show();
                } else if (dAlger.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                } else {

                    // These views belong to the reused sheet, so every click finds the same
                    // instances again.
                    editClientName = bottomSheet.findViewById(R.id.editClientName);
                    editClientMob = bottomSheet.findViewById(R.id.editClientMob);
                    editClientMob2 = bottomSheet.findViewById(R.id.editClientMob2);
                    editClientComment = bottomSheet.findViewById(R.id.editClientComment);
                    editAddress = bottomSheet.findViewById(R.id.editAddress);

                    TextView txtCommission = bottomSheet.findViewById(R.id.txtCommission);
                    TextView txtEdit = bottomSheet.findViewById(R.id.txtEdit);
                    TextView txtSubTotal = bottomSheet.findViewById(R.id.txtSubTotal);
                    LinearLayout layAddress = bottomSheet.findViewById(R.id.layAddress);
                    TextView txtCostDelivery = bottomSheet.findViewById(R.id.txtCostDelivery);
                    TextView txtFinalTotal = bottomSheet.findViewById(R.id.txtFinalTotal);
                    btnConfirm = bottomSheet.findViewById(R.id.btnConfirm);

                    txtCommission.setText("" + CommissionTotal);
                    // Strips the currency suffix from the displayed total. For example, "1,500 "
                    // followed by the da string leaves "1,500 " for the subtotal line.
                    String res = txtTotal.getText().toString().replace(getString(R.string.da), "");
                    txtSubTotal.setText("" + res);



                    // Each watcher only re-runs valid() on every keystroke, so the confirm button
                    // follows the form as it is typed.
                    editClientName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            valid();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    editClientMob.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            valid();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    editClientComment.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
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
                            valid();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // Each zone's price is the highest per-line value in the cart. For example,
                    // two lines with delivery_1 of 400 and 600 make option 1 cost 600. The label
                    // appends that price and "DA".
                    listDelivery.clear();
                    listDelivery.add(new ListDelivery(0, "تكلفة الشحن",0.0));
                    listDelivery.add(new ListDelivery(1,"ولاية الجزائر و ضواحيها" + " - " + Collections.max(dAlger) + " DA", Collections.max(dAlger)));
                    listDelivery.add(new ListDelivery(2,"باقي الولايات" + " - " + Collections.max(dOutAlger) + " DA", Collections.max(dOutAlger)));
                    listDelivery.add(new ListDelivery(3,"ولايات الصحراء" + " - " + Collections.max(dOutAlger2) + " DA", Collections.max(dOutAlger2)));


                    // Resets the cost line, because the previous opening may have left an option's
                    // price in it.
                    txtCostDelivery.setText("0,00");
                    spinnerDelivery = bottomSheet.findViewById(R.id.spinnerDelivery);
                    arrayAdapterDelivery = new ArrayAdapter<ListDelivery>(getApplicationContext(), android.R.layout.simple_spinner_item, listDelivery) {
                        // The dropdown rows show each option's delivery_address. The closed
                        // spinner's text is set separately in onItemSelected.
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            tv.setTextColor(Color.BLACK);
                            tv.setText(listDelivery.get(position).getDelivery_address());
                            return view;
                        }
                    };
                    arrayAdapterDelivery.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);



                    spinnerDelivery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                            try {

                                TextView tv = (TextView) view;
                                tv.setTextColor(Color.BLACK);
                                positionDelivery = i;

                                Number number = null;
                                try {
                                    // Reads only the leading number of the text, so the currency
                                    // suffix does not stop the parse. The grouping separator must
                                    // match the default locale used by decimalFormat.
                                    number = format.parse(txtTotal.getText().toString());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                double subTotal = number.doubleValue();


                                // The placeholder adds no cost, so the final total equals the
                                // subtotal.
                                if (positionDelivery == 0) {

                                    tv.setText("تكلفة الشحن");

                                    layAddress.setEnabled(true);
                                    editAddress.setEnabled(true);

                                    CostDelivery = 0.0;
                                    txtCostDelivery.setText(decimalFormat.format(0.0));
                                    txtFinalTotal.setText(decimalFormat.format(subTotal) + "");

                                } else {

                                    tv.setText(listDelivery.get(i).getDelivery_address());
                                    txtCostDelivery.setText(decimalFormat.format(listDelivery.get(i).getDelivery_price()));
                                    double total = subTotal + listDelivery.get(i).getDelivery_price();
                                    txtFinalTotal.setText(decimalFormat.format(total) + "");

                                    layAddress.setEnabled(true);
                                    editAddress.setEnabled(true);

                                    // Kept for the order request, which reads this field rather
                                    // than the text on screen.
                                    CostDelivery = listDelivery.get(i).getDelivery_price();
                                }

                                valid();

                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });


                    // The listener is attached before the adapter. Installing the adapter selects
                    // position 0, which fires the listener once and resets the totals.
                    spinnerDelivery.setAdapter(arrayAdapterDelivery);



                    // From Android M onward, location permissions are checked first. On older
                    // versions they are granted at install, so LocationActivity opens directly
                    // with request code 1, which onActivityResult expects.
                    txtEdit.setOnClickListener(view -> {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            setPermission(1);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), LocationActivity.class);
                            startActivityForResult(intent, 1);
                        }

                    });

                    btnConfirm.setOnClickListener(view -> {

                        // The dialog cannot be cancelled, so it stays up until the order request
                        // succeeds or fails.
                        progressDialog.setTitle(getString(R.string.response));
                        progressDialog.setMessage(getString(R.string.in_progress));
                        progressDialog.setCancelable(false);
                        progressDialog.show();


                        // Field values are read when the button is pressed, and getParams uses
                        // these snapshots when Volley builds the body.
                        final String ClientAddress = editAddress.getText().toString().trim();
                        final String ClientComment = editClientComment.getText().toString().trim();
                        final String ClientName = editClientName.getText().toString().trim();
                        final String ClientMob = editClientMob.getText().toString().trim();
                        final String ClientMob2 = editClientMob2.getText().toString().trim();

                        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/index.php/Valleyshop/insertCommend2",
                                response -> {

                                    if (response.trim().equalsIgnoreCase("SUCCESS")) {

                                        progressDialog.dismiss();
                                        // The new command id is fetched only after the order is
                                        // accepted, so LAST_COMMAND_ID in the body above is still
                                        // the old one.
                                        getCurrentCommandId();


                                    } else {

                                        progressDialog.dismiss();
                                        btnCommander.setEnabled(true);
                                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                },
                                error -> {

                                    progressDialog.dismiss();
                                    btnCommander.setEnabled(true);
                                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG);
                                    toast.show();
                                }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {

                                Map<String, String> params = new HashMap<>();

                                // A missing client id is sent as "0".
                                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                                params.put("LAST_COMMAND_ID", "" + sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                                params.put("CLIENT_NAME", "" + ClientName);
                                params.put("CLIENT_MOB", "" + ClientMob);
                                params.put("CLIENT_MOB_2", "" + ClientMob2);
                                // Same position-based code as the commune lookup, so the commune
                                // list and the order agree on the wilaya.
                                params.put("WILAYA_CODE", "" + spinnerWilaya.getSelectedItemPosition());
                                params.put("CLIENT_COMMUNE", "" + spinnerCommune.getSelectedItem());
                                params.put("CLIENT_WILAYA", "" + spinnerWilaya.getSelectedItem());
                                params.put("CLIENT_COMMENT", "" + ClientComment);
                                params.put("CLIENT_ADDRESS", "" + ClientAddress);
                                params.put("LATITUDE_ADDRESS", "" + latitude);
                                params.put("LONGITUDE_ADDRESS", "" + longitude);
                                // The selected position indexes listDelivery, whose ids match
                                // positions 0 to 3.
                                params.put("DELIVERY_ID", "" + listDelivery.get(spinnerDelivery.getSelectedItemPosition()).getDelivery_id());
                                params.put("PRICE_DELIVERY", "" + CostDelivery);
                                params.put("COMMISSION", "" + CommissionTotal);
                                params.put("TOTAL", "" + totalT);
                                // Quantities come from the last cart load, because the row buttons
                                // change only the row text and the server, not listItemCart.
                                params.put("PRODUCT", "" + getListProduct());

                                return params;
                            }
                        };
                        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                        // A negative retry count leaves Volley's DefaultRetryPolicy no retry
                        // attempts, so a timed-out order is not posted a second time
                        // automatically.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        requestQueue.add(stringRequest);

                    });

                    bottomSheetDialog.show();
                }

            }
        });

        // method cart product
        connecting = checkInternetConnection.isConnectingToInternet();
        // Offline at start: show the retry panel. Tapping txtCheckCart re-checks the connection
        // and loads the cart directly, skipping getStateApp, so state keeps its default of 1.
        if (!connecting) {

            layProCart.setVisibility(View.GONE);
            layNoDataCart.setVisibility(View.GONE);
            layCheckCart.setVisibility(View.VISIBLE);
            recyclerViewCart.setVisibility(View.GONE);
            recyclerViewCart.setEnabled(false);

            txtCheckCart.setOnClickListener(view -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting) {
                    layCheckCart.setVisibility(View.GONE);
                    layNoDataCart.setVisibility(View.GONE);
                    recyclerViewCart.setVisibility(View.GONE);
                    layProCart.setVisibility(View.VISIBLE);
                    getCartProduct();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            // Online at start: the cart is loaded from inside getStateApp's response, so state is
            // usually known before the cart appears.
            getStateApp();
        }

    }

    /**
     * Builds a fresh adapter over the shared list on every call, including reloads after a delete
     * or an order, then re-checks the connection before requesting.
     */
    private void getCartProduct() {

        recyclerViewAdapterCart = new RecyclerViewAdapterCart(listItemCart, CartActivity.this);
        recyclerViewCart.setAdapter(recyclerViewAdapterCart);

        connecting = checkInternetConnection.isConnectingToInternet();
        if (!connecting) {

            layProCart.setVisibility(View.GONE);
            layCheckCart.setVisibility(View.VISIBLE);
            layNoDataCart.setVisibility(View.GONE);
            recyclerViewCart.setVisibility(View.GONE);
            recyclerViewCart.setEnabled(false);

            // Same retry behavior as in onCreate: a successful check shows the loading panel and
            // calls this method again.
            txtCheckCart.setOnClickListener(view -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting) {
                    layCheckCart.setVisibility(View.GONE);
                    layNoDataCart.setVisibility(View.GONE);
                    layProCart.setVisibility(View.VISIBLE);
                    recyclerViewCart.setVisibility(View.GONE);
                    getCartProduct();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });


        } else {

            // Requests the lines of the current command for this client, sending CLIENT_ID and
            // COMMAND_ID from preferences.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/index.php/Valleyshop/selectCart",
                response -> {

                    // "no_data" means an empty cart. The total bar and the order button are hidden
                    // so no order can be started.
                    if (response.trim().equalsIgnoreCase("no_data")) {

                        layProCart.setVisibility(View.GONE);
                        layCheckCart.setVisibility(View.GONE);
                        layNoDataCart.setVisibility(View.VISIBLE);
                        recyclerViewCart.setVisibility(View.GONE);
                        recyclerViewCart.setEnabled(false);
                        btnCommander.setVisibility(View.GONE);
                        layTotalPrice.setVisibility(View.GONE);

                    } else {

                        layProCart.setVisibility(View.GONE);
                        layCheckCart.setVisibility(View.GONE);
                        layNoDataCart.setVisibility(View.GONE);
                        recyclerViewCart.setVisibility(View.VISIBLE);
                        recyclerViewCart.setEnabled(true);
                        layTotalPrice.setVisibility(View.VISIBLE);
                        btnCommander.setVisibility(View.VISIBLE);

                        // Everything derived from the cart is cleared before parsing, so reloads
                        // do not add prices or commission on top of earlier ones.
                        listItemCart.clear();
                        dAlger.clear();
                        dOutAlger.clear();
                        dOutAlger2.clear();
                        CommissionTotal = 0.0;

                        JSONArray jsonArray;
                        try {
                            jsonArray = new JSONArray(response);

                            jsonArray = jsonArray.getJSONObject(0).getJSONArray("all_data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                int cart_id = jsonObject.getInt("cart_id");
                                int client_id = jsonObject.getInt("client_id");
                                int command_id = jsonObject.getInt("command_id");
                                int product_id = jsonObject.getInt("product_id");
                                int family_id = jsonObject.getInt("family_id");
                                String marker_id = jsonObject.getString("marker_id");
                                String name = jsonObject.getString("name");
                                String reference = jsonObject.getString("reference");
                                String marker = jsonObject.getString("marker");
                                String family = jsonObject.getString("family");
                                String detail = jsonObject.getString("detail");
                                String price = jsonObject.getString("price");
                                String image = jsonObject.getString("image");
                                String delivery1 = jsonObject.getString("delivery_1");
                                String delivery2 = jsonObject.getString("delivery_2");
                                String delivery3 = jsonObject.getString("delivery_3");
                                String state_stock = jsonObject.getString("state_stock");

                                int quantity = jsonObject.getInt("quantity");
                                double price_total = jsonObject.getDouble("price_total");
                                double commission = jsonObject.getDouble("commission");
                                double sub_commission = jsonObject.getDouble("sub_commission");

                                String updated_at = jsonObject.getString("updated_at");
                                String created_at = jsonObject.getString("created_at");


                                // The server writes missing delivery prices as the text "NULL".
                                // These count as 0.0, so they can never raise the zone maximum.
                                if(delivery1.equalsIgnoreCase("NULL")){
                                    dAlger.add(0.0);
                                }else{
                                    dAlger.add(Double.parseDouble(delivery1));
                                }

                                if(delivery2.equalsIgnoreCase("NULL")){
                                    dOutAlger.add(0.0);
                                }else{
                                    dOutAlger.add(Double.parseDouble(delivery2));
                                }

                                if(delivery3.equalsIgnoreCase("NULL")){
                                    dOutAlger2.add(0.0);
                                }else{
                                    dOutAlger2.add(Double.parseDouble(delivery3));
                                }

                                // Commission is accumulated from the per-line sub_commission, not
                                // from commission times quantity.
                                CommissionTotal += sub_commission;


                                // Arguments follow the ListItemCart constructor order, which takes
                                // command_id before client_id.
                                listItemCart.add(new ListItemCart(cart_id, command_id, client_id, product_id, family_id, marker_id, name, reference, marker, family, detail, price, image, state_stock, quantity, commission, price_total, sub_commission, updated_at, created_at));

                            }
                            // The list was refilled in place, so the adapter only needs notifying.
                            recyclerViewAdapterCart.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The total is requested even if parsing failed part-way, which keeps
                        // txtTotal in step with the server.
                        Sum(sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                    }
                }
                ,
                error -> {

                    // A failed request shows the retry panel, the same as being offline.
                    layProCart.setVisibility(View.GONE);
                    layCheckCart.setVisibility(View.VISIBLE);
                    layNoDataCart.setVisibility(View.GONE);
                    recyclerViewCart.setVisibility(View.GONE);
                    recyclerViewCart.setEnabled(false);

                    txtCheckCart.setOnClickListener(view -> {
                        connecting = checkInternetConnection.isConnectingToInternet();
                        if (connecting) {
                            layCheckCart.setVisibility(View.GONE);
                            layNoDataCart.setVisibility(View.GONE);
                            recyclerViewCart.setVisibility(View.GONE);
                            layProCart.setVisibility(View.VISIBLE);
                            getCartProduct();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    });

                })
            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                    params.put("COMMAND_ID", "" + sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                    return params;
                }
            };

            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            requestQueue.add(stringRequest);

        }
    }

    /**
     * Sends the new quantity of one product in the current command. On any reply it re-runs Sum,
     * so the total shown is the server's figure rather than a local calculation.
     */
    private void updateQuantityProduct(final int pro_id, final int qut) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/index.php/Valleyshop/updateQuantityProduct",
                response -> {

                    Sum(sharedPreferences.getInt("LAST_COMMAND_ID", 0));

                }, error -> Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                params.put("LAST_COMMAND_ID", "" + sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                params.put("PRODUCT_ID", "" + pro_id);
                params.put("QUANTITY", "" + qut);

                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        // No automatic retries, so one tap sends one update.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Appends the server's wilayas after the placeholder. The list is filled only once, from
     * onCreate.
     */
    private void getListWilaya() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/index.php/Valleyshop/selectListWilaya",
            response -> {
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(response);
                    jsonArray = jsonArray.getJSONObject(0).getJSONArray("all_data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String wilaya = jsonObject.getString("wilaya_fr");
                        listWilaya.add(wilaya);
                    }

                    // Installing the adapter selects position 0, which fires the wilaya listener
                    // and starts the first commune request.
                    spinnerWilaya.setAdapter(arrayAdapterWilaya);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            },
            error -> Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show());
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Asks for the command total. A first reply of "NULL" shows zero. Otherwise the same request
     * is sent again, and that second reply, parsed as a double, becomes both the text and totalT.
     */
    private void Sum(final int command_id) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/index.php/Valleyshop/SumCommand",
                response -> {

                    if (response.trim().equalsIgnoreCase("NULL")) {
                        txtTotal.setText("0.00 " + getString(R.string.da));
                        totalT = 0.0;
                    } else {

                        StringRequest stringRequest1 = new StringRequest(Request.Method.POST, "https://store.example/index.php/Valleyshop/SumCommand",
                                response1 -> {

                                    if (response1.trim().equalsIgnoreCase("NULL")) {
                                        txtTotal.setText("0.00 " + getString(R.string.da));
                                        totalT = 0.0;
                                    } else {
                                        // For example, a reply of "1500.5" displays "1,500.5"
                                        // followed by the da string.
                                        txtTotal.setText(decimalFormat.format(Double.parseDouble(response1)) + " " + getString(R.string.da));
                                        totalT = Double.parseDouble(response1);
                                    }
                                }, error -> Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show()) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {

                                Map<String, String> params = new HashMap<>();

                                params.put("COMMAND_ID", "" + command_id);

                                return params;
                            }
                        };
                        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                        requestQueue.add(stringRequest1);
                    }
                }, error -> Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                params.put("COMMAND_ID", "" + command_id);

                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }


    /**
     * Inner class, so the rows can use the activity's decimalFormat, CommissionTotal and
     * updateQuantityProduct directly.
     */
    class RecyclerViewAdapterCart extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        int previousPosition = 0;
        /**
         * Shares the activity's list rather than a copy, so reloads there change what is bound
         * here.
         */
        private List<ListItemCart> listItemCart;

        public RecyclerViewAdapterCart(List<ListItemCart> listItemCart, Context context) {
            this.listItemCart = listItemCart;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cart, parent, false);
            return new MenuItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
            // Loads the product image by name with a ".png" suffix. The row spinner is hidden only
            // when loading succeeds, and both callbacks return false so Glide still sets the
            // result on the target. DATA caching keeps the downloaded source on disk.
            Glide.with(getApplicationContext())
                    .load("https://store.example/Images/" + listItemCart.get(position).getImage() + ".png")
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            menuItemHolder.progressBar.setVisibility(View.GONE);

                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .skipMemoryCache(false)
                    .into(menuItemHolder.imgProduct);
            menuItemHolder.txtProductName.setText(listItemCart.get(position).getName());
            // The plus and minus buttons read this text back as the current quantity, so it must
            // stay a plain integer.
            menuItemHolder.txtCon.setText(listItemCart.get(position).getQuantity() + "");

            // Initially shows the server's sub_commission. After a button press it is replaced by
            // quantity times unit commission.
            menuItemHolder.txtCommission.setText(listItemCart.get(position).getSub_commission()+"");
            menuItemHolder.txtProductPrice.setText(decimalFormat.format(listItemCart.get(position).getPrice_total()) + "");

            // A reference of "NULL" hides the reference label entirely.
            if (listItemCart.get(position).getReference().equalsIgnoreCase("NULL")) {
                menuItemHolder.txtReference.setVisibility(View.GONE);
            } else {
                menuItemHolder.txtReference.setVisibility(View.VISIBLE);
                menuItemHolder.txtReference.setText("Réf.:" + listItemCart.get(position).getReference());
            }

            // Both parts of the row open the product detail screen for the same product id.
            menuItemHolder.layProduct1.setOnClickListener(view-> {
                Intent intent = new Intent(getApplicationContext(), DetailProductActivity.class);
                intent.putExtra("PRODUCT_ID", listItemCart.get(position).getProduct_id());
                startActivity(intent);
            });

            menuItemHolder.layProduct2.setOnClickListener(view-> {
                Intent intent = new Intent(getApplicationContext(), DetailProductActivity.class);
                intent.putExtra("PRODUCT_ID", listItemCart.get(position).getProduct_id());
                startActivity(intent);
            });

            // Asks for confirmation before deleting. After any server reply the cart reloads from
            // the server, so the list and totals are rebuilt.
            menuItemHolder.layDelete.setOnClickListener(v -> {

                AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
                builder.setTitle(getString(R.string.deletion));
                builder.setMessage(getString(R.string.delete_product) + " " + listItemCart.get(position).getName() + " ؟ ");
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.delete),
                        (dialog, id) -> {

                            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/index.php/Valleyshop/deleteProductCart",
                                    response -> {


                                        if (response.trim().equalsIgnoreCase("SUCCESS")) {

                                            dialog.dismiss();
                                            getCartProduct();

                                            Toast.makeText(getApplicationContext(), getString(R.string.editing), Toast.LENGTH_LONG).show();


                                        } else {

                                            dialog.dismiss();
                                            getCartProduct();
                                            Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                                        }
                                    },
                                    error -> Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show())
                            {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {

                                    Map<String, String> params = new HashMap<>();

                                    // The cart id comes from the position this row was bound at.
                                    params.put("CART_ID", "" + listItemCart.get(position).getCart_id());

                                    return params;
                                }
                            };
                            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                            // No automatic retries, so the delete is sent once per confirmation.
                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            requestQueue.add(stringRequest);

                        });
                builder.setNegativeButton( getString(R.string.cancel),
                        (dialog, id) -> dialog.cancel());

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            });
            // Caps the quantity at state_stock, parsed as an integer. For example, quantity 2 with
            // a stock of 5 becomes 3, adds one unit commission to CommissionTotal, and a price of
            // "250" shows 750. At the cap, the same quantity is still sent to the server.
            menuItemHolder.imgAdd.setOnClickListener(view -> {

                if (Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim())
                        == Integer.parseInt(listItemCart.get(position).getState_stock())) {

                    String quantity = listItemCart.get(position).getState_stock();
                    menuItemHolder.txtCon.setText(quantity);

                } else {

                    int quantity = Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()) + 1;

                    menuItemHolder.txtCon.setText(quantity + "");

                    CommissionTotal += listItemCart.get(position).getCommission();
                }

                // Both labels are recomputed from the new quantity, because the server total only
                // arrives later through Sum.
                menuItemHolder.txtCommission.setText(decimalFormat.format(Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()) * listItemCart.get(position).getCommission()) + "");
                menuItemHolder.txtProductPrice.setText(decimalFormat.format(Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()) * Double.parseDouble(listItemCart.get(position).getPrice())) + "");

                updateQuantityProduct(listItemCart.get(position).getProduct_id(), Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()));

            });

            // Quantity never drops below 1; removing a line is done with the delete button.
            menuItemHolder.imgMinus.setOnClickListener(view -> {

                if (Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()) == 1) {

                    menuItemHolder.txtCon.setText("1");


                } else {

                    int quantity = Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()) - 1;

                    menuItemHolder.txtCon.setText(quantity + "");

                    // Mirrors the add path: one unit commission comes off the running total per
                    // step down.
                    CommissionTotal -= listItemCart.get(position).getCommission();
                }

                menuItemHolder.txtCommission.setText(decimalFormat.format(Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()) * listItemCart.get(position).getCommission()) + "");
                menuItemHolder.txtProductPrice.setText(decimalFormat.format(Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()) * Double.parseDouble(listItemCart.get(position).getPrice())) + "");

                updateQuantityProduct(listItemCart.get(position).getProduct_id(), Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()));

            });


            previousPosition = position;

        }

        @Override
        public int getItemCount() {
            // Returns 0 instead of failing when no list was supplied.
            return listItemCart != null ? listItemCart.size() : 0;
        }

        /**
         * Caches the row's child views once per inflated row so binding avoids repeated lookups.
         */
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

            ProgressBar progressBar;

            ImageView imgProduct, imgAdd, imgMinus;
            TextView txtProductName, txtProductPrice, txtReference, txtCon,txtCommission;
            RelativeLayout layAdd, layProduct1;
            LinearLayout layProduct2,layDelete;



            public MenuItemViewHolder(View view) {
                super(view);
                progressBar = view.findViewById(R.id.progressBar);
                imgProduct = view.findViewById(R.id.imgProduct);
                imgAdd = view.findViewById(R.id.imgAdd);
                imgMinus = view.findViewById(R.id.imgMinus);
                txtProductName = view.findViewById(R.id.txtProductName);
                txtProductPrice = view.findViewById(R.id.txtProductPrice);
                txtReference = view.findViewById(R.id.txtReference);
                txtCon = view.findViewById(R.id.txtCon);
                txtCommission = view.findViewById(R.id.txtCommission);
                layAdd = view.findViewById(R.id.layAdd);
                layProduct1 = view.findViewById(R.id.layProduct1);
                layProduct2 = view.findViewById(R.id.layProduct2);
                layDelete = view.findViewById(R.id.layDelete);
            }
        }
    }

    /**
     * Takes a View so it can serve as a layout click handler.
     */
    public void MoveToDash(View view) {
        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
        startActivity(intent);
    }

    // locations
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 1 is the LocationActivity result. Its extras carry an Address under
        // "result" and a display string under "fullAddress".
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 1) {

            Bundle bundle = data.getExtras();
            Address address = (Address) bundle.get("result");

            String fullAddress = data.getExtras().getString("fullAddress");


            // Coordinates are stored as strings, and the order sends them as LATITUDE_ADDRESS and
            // LONGITUDE_ADDRESS.
            latitude = String.valueOf(address.getLatitude());
            longitude = String.valueOf(address.getLongitude());

            valid();

            // Setting the text also fires the address watcher, which runs valid() again.
            editAddress.setText(fullAddress);

        }

    }


    /**
     * Enables confirm only when the name and main phone are non-empty and both the delivery option
     * and the wilaya are past their placeholders. Commune, address, second phone and comment are
     * not checked. It reads views that exist only once the sheet has been opened.
     */
    private void valid() {

        if (editClientName.getText().toString().trim().isEmpty()
                || editClientMob.getText().toString().trim().isEmpty()
                || spinnerDelivery.getSelectedItemPosition() == 0
                || spinnerWilaya.getSelectedItemPosition() == 0 )
        {

            btnConfirm.setEnabled(false);
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.round_button_disenabed));
            btnConfirm.setTextColor(Color.GRAY);
        }

        else {

            btnConfirm.setEnabled(true);
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.round_button_enabled));
            btnConfirm.setTextColor(Color.WHITE);
        }

    }

    public void setPermission(int requestCode) {

        // Because && binds tighter than ||, this branch runs when both location permissions are
        // granted or when requestCode is not 1. Only code 1 opens LocationActivity.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED||requestCode != 1) {

            if (requestCode == 1) {
                startActivityForResult(new Intent(getApplicationContext(), LocationActivity.class), 1);
            }
        } else {
            // Asks for both permissions under code 1, which onRequestPermissionsResult checks.
            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // LocationActivity opens only if both permissions were granted. A denial does nothing
        // further.
        if (requestCode == 1 && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
        {
            startActivityForResult(new Intent(getApplicationContext(), LocationActivity.class),1);
        }
    }

    /**
     * View parameter so it can serve as a layout click handler for the back control.
     */
    public void layBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void getCurrentCommandId() {

        // Fetches the client's current command id after an order is accepted. The reply must be a
        // bare integer, and it replaces LAST_COMMAND_ID so later requests use the new command.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/index.php/Valleyshop/selectCurrentCommandId",
                response -> {


                    editor.putInt("LAST_COMMAND_ID", Integer.parseInt(response));
                    editor.apply();
                    // Reloads the cart under the new id before the confirmation dialog appears.
                    getCartProduct();

                    final Dialog dialog;
                    dialog = new Dialog(CartActivity.this, R.style.dailog);
                    dialog.setContentView(R.layout.dialog_send_commend);

                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    // The dialog cannot be dismissed by back or by an outside tap; its button is
                    // the only way to leave.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    // Closes the order sheet so only the confirmation remains on screen.
                    bottomSheetDialog.dismiss();


                    Button button = dialog.findViewById(R.id.btnSend);
                    TextView txtContant = dialog.findViewById(R.id.txtContant);
                    button.setText(getString(R.string.ok));
                    txtContant.setText("شكرا لك تم إرسال طلبك بنجاح يمكنك رؤية طلباتك الأن.");

                    button.setOnClickListener(view -> {

                        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                        // The dashboard receives VALUE 1 as an extra when opened from here.
                        intent.putExtra("VALUE", 1);
                        startActivity(intent);
                    });

                    dialog.show();


                },
                error -> Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);

    }

    /**
     * Reads the app state, and its success path is what triggers the first cart load. A failed
     * request only shows a toast, leaving the cart panels as they were.
     */
    private void getStateApp() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/index.php/Valleyshop/selectCompanyInfo",
                response -> {

                    // The cart loads before the state is parsed, so the order button may already
                    // be visible while state still holds its earlier value.
                    getCartProduct();

                   JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(response);
                        jsonArray = jsonArray.getJSONObject(0).getJSONArray("all_data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // With several rows, the last row's state wins.
                            state = jsonObject.getInt("state");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                },
                error -> Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show()
        );
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);

    }

    /**
     * Joins the lines as reference:quantity separated by " ,". For example, A1 with 2, B7 with 1
     * and C3 with 4 give "A1:2 ,B7:1 ,C3:4", a single line gives "A1:2", and an empty cart gives
     * an empty string.
     */
    private String getListProduct() {

        String listProduct = "";
        for (int i = 0; i < listItemCart.size(); i++) {

            // One line gets no separator. Otherwise every line except the last is followed by "
            // ,".
            if (listItemCart.size() == 1) {

                listProduct += listItemCart.get(i).getReference() + ":" + listItemCart.get(i).getQuantity();

            } else {
                if (i == 0) {
                    listProduct += listItemCart.get(i).getReference() + ":" + listItemCart.get(i).getQuantity() + " ,";
                } else if (i == listItemCart.size() - 1) {
                    listProduct += listItemCart.get(i).getReference() + ":" + listItemCart.get(i).getQuantity();
                } else {
                    listProduct += listItemCart.get(i).getReference() + ":" + listItemCart.get(i).getQuantity() + " ,";
                }
            }

        }
        return listProduct;
    }


    /**
     * One delivery option. The id is sent as DELIVERY_ID, the address text labels the dropdown
     * row, and the price is added to the subtotal.
     */
    private class ListDelivery {

        int delivery_id;
        String delivery_address;
        double delivery_price;


        public ListDelivery(int delivery_id, String delivery_address, double delivery_price) {

            this.delivery_id = delivery_id;
            this.delivery_address = delivery_address;
            this.delivery_price = delivery_price;
        }

        public int getDelivery_id() {
            return delivery_id;
        }

        public void setDelivery_id(int delivery_id) {
            this.delivery_id = delivery_id;
        }

        public String getDelivery_address() {
            return delivery_address;
        }

        public void setDelivery_address(String delivery_address) {
            this.delivery_address = delivery_address;
        }

        public double getDelivery_price() {
            return delivery_price;
        }

        public void setDelivery_price(double delivery_price) {
            this.delivery_price = delivery_price;
        }


    }

}
