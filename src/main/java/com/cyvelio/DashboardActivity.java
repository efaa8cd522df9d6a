/*
 * Drives the main screen after launch. It is a four-tab page: products by category, the client's
 * orders by state, product search and sort, and a menu of account and company actions, all filled
 * from POST requests on one shared Volley queue. Each loader checks connectivity, switches its
 * page between spinner, retry, empty and list views, clears and refills a shared list, and
 * notifies an inner adapter that draws it. Session, client identity, cached company data and
 * language live in the DataSaved preferences behind one editor. Requests read CLIENT_ID,
 * PHONE_NUMBER, CL_LEVEL and LAST_COMMAND_ID from there, and getInfoAcc, checkClient and
 * setAdminInfo write them back. onCreate wires the views and fires the startup requests in
 * parallel; onRestart refreshes orders, badges and account state whenever the screen comes back.
 */
package com.cyvelio;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyvelio.Authentication.AuthenticationPhoneActivity;
import com.cyvelio.Classes.CheckInternetConnection;
import com.cyvelio.Classes.InputStreamVolleyRequest;
import com.cyvelio.Classes.PrefManager;
import com.cyvelio.Listitem.ListItemCategory;
import com.cyvelio.Listitem.ListItemListCommand;
import com.cyvelio.Listitem.ListItemOrder;
import com.cyvelio.Listitem.ListItemProduct;
import com.cyvelio.Listitem.ListItemState;
import com.cyvelio.Service.NotificationService;
import com.cyvelio.Service.SingletonRequestQueue;
import com.cyvelio.Setting.BalanceActivity;
import com.cyvelio.Setting.NotificationBoxActivity;
import com.cyvelio.Setting.ReportActivity;
import com.cyvelio.Setting.ValleycomActivity;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.messaging.FirebaseMessaging;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity {
    /**
     * These are the bottom-bar buttons and the spinner containers layPro, layProOrder and
     * layProSearch. Each page switches between a spinner, a retry box (layCheck*), an empty box
     * (layNoData*) and its RecyclerView. Every loader sets all four views on each path so that
     * exactly one of them shows.
     */
    RelativeLayout layHome,layOrder,laySearch,layMenu,layPro,layProOrder,layProSearch;
    LinearLayout layHomePage,layOrderPage,laySearchPage;
    NestedScrollView layMenuPage;

    LinearLayout layLanguage, layCheckSearch;
    ImageView imgHome,imgOrder,imgSearch,imgMenu;
    TextView txtConOrder, txtBalance,txtCheck, txtCheckOrder, txtCheckSearch, txtLanguage,txtConCart;
    TextView txtCheckAccess, txtConNotification;
    RecyclerView recyclerViewCategory, recyclerViewFilterOrder,recyclerView,recyclerViewOrder,recyclerViewSearch;
    GridLayoutManager gridLayoutManagerProduct,gridLayoutManagerOrder,gridLayoutManagerSearch;
    LinearLayoutManager linearLayoutManagerCategory,linearLayoutManagerFilterOrder;
    RecyclerViewAdapterCategory recyclerViewAdapterCategory;
    RecyclerViewAdapterState recyclerViewAdapterState;
    RecyclerViewAdapterProduct recyclerViewAdapterProduct;
    RecyclerViewAdapterProduct recyclerViewAdapterSearch;
    RecyclerViewAdapterOrder recyclerViewAdapterOrder;
    LinearLayout layNoDataProduct,layNoDataOrder, layNoDataSearch, layStateSearch;

    LinearLayout layCheck,layCheckOrder;
    CheckInternetConnection checkInternetConnection;
    /**
     * The lists are created once and passed by reference to each new adapter. Loaders clear and
     * refill them in place and then call notifyDataSetChanged. Reassigning a field would leave the
     * bound adapter drawing the old list.
     */
    List<ListItemCategory> listItemCategory = new ArrayList();
    List<ListItemProduct> listItemProduct = new ArrayList();
    List<ListItemProduct> listItemSearch = new ArrayList();
    List<ListItemOrder> listItemOrder = new ArrayList();
    List<ListItemState> listItemState = new ArrayList();
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * setAdminInfo fills these from the server, or from the cached ADMIN_* preferences when that
     * request fails. Until one of those happens they hold their initial values. The menu click
     * handlers read them at tap time, so they see whatever setAdminInfo has stored by then.
     */
    String adminAbout = "",adminFormationUrl="",adminEmail = "",adminMob = "",adminTel = "",adminFax = "";
    String adminMobName = "",adminTelName = "",adminFaxName = "";
    String adminLatitude = "",adminLongitude = "",adminDelivery = "";
    String wb = "",fb = "",yt = "",in = "";
    /**
     * connecting holds the last result of isConnectingToInternet. Almost every loader and retry
     * handler refreshes it just before branching, so its value is only as fresh as the latest
     * call.
     */
    boolean connecting,select = false;

    EditText editSearch;
    /**
     * These are the positions of the highlighted category chip and the highlighted order-state
     * chip. The adapters compare each bound position against them. Changing one and calling
     * notifyDataSetChanged moves the highlight to the new chip.
     */
    int mPreviousIndex = 0;
    int mPreviousStateIndex = 0;
    /**
     * state is the order filter picked in the state chips and stays 0 until the user taps one.
     * onRestart, getCurrentCommandId and a successful cancellation reload orders with it, so the
     * list keeps its filter through those refreshes. nbrProductInOrder and nbrProductInCart are
     * badge counters that their loaders reset before counting.
     */
    int state,nbrProductInOrder,nbrProductInCart;
    /**
     * This is true only while the search tab is open. onBackPressed reads it to return to home
     * instead of closing the task, and the home and order tabs set it back to false.
     */
    boolean search = false;
    PrefManager prefManager;
    AlertDialog.Builder builder;
    AlertDialog alertDialog;
    /**
     * It is read from the "VALUE" extra. A value of 1 makes onCreate open the dashboard on the
     * orders tab. Any other value, or a missing extra, leaves the layout's default page.
     */
    int KEY_VALUE;
    String weekDay,cl_code,latitude,longitude;
    int cl_level,cl_order_delivered,monthOfYears,dayOfWeek;
    /**
     * animator drives the cart badge and animator1 the pending-orders badge, which getOrderProduct
     * and getCountInOrder share. animator2 drives the balance and animator3 the notification
     * badge. Each animator is reused, so every caller removes the old update listeners before
     * adding its own; otherwise listeners would pile up and all fire on each frame.
     */
    ValueAnimator animator,animator1,animator2,animator3;
    Calendar calendar;
    NotificationService notificationService;
    Intent notificationIntent;
    ProgressDialog progressDialog;
    /**
     * The product grid, order totals and order lines share this formatter. The pattern groups
     * thousands and keeps at most two decimals. In an English locale 1234567.891 prints as
     * 1,234,567.89 and 1500.0 prints as 1,500; other locales use their own separators.
     */
    final DecimalFormat decimalFormat = new DecimalFormat("#,###.##");
    /**
     * openlayContactUs records whether the contact rows are expanded, so one button both opens and
     * closes them. sortASC chooses the endpoint for the next sort tap and flips after every tap,
     * starting with ascending.
     */
    boolean openlayContactUs = false,sortASC = true;

    CircleImageView circleImageClient,circleImageClientBorder;
    String month;
    TextView txtClientName,txtAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout direction is forced to left-to-right before inflating, so the layout is not
        // mirrored when the Arabic locale is active.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_dashboard);
        // Locking to portrait means turning the device does not recreate the activity and resend
        // every startup request below.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // All persistent state lives in the private "DataSaved" file: session flags, client
        // identity, cached admin data and the language. The single editor is reused by every
        // writer in this class. Each writer ends with apply(), which updates memory at once and
        // saves to disk asynchronously.
        sharedPreferences = getSharedPreferences("DataSaved", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        // The defaults are level 1 and zero delivered orders when the client has never been
        // fetched. checkClient later overwrites both the fields and the stored values.
        cl_level = sharedPreferences.getInt("CL_LEVEL",1);
        cl_order_delivered = sharedPreferences.getInt("CL_ORDER_DELIVERED",0);
        // This first connectivity value only matters until getCategory, getState and getProduct
        // refresh it during setup.
        connecting = checkInternetConnection.isConnectingToInternet();
        prefManager = new PrefManager(getApplicationContext());

        /////////////////Get Key Value
        try {
            // getExtras() returns null when the activity starts without extras. The
            // NullPointerException from calling getInt on it is caught, so KEY_VALUE keeps its
            // default of 0.
            KEY_VALUE = getIntent().getExtras().getInt("VALUE",0);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        // The dialog is built once here but only shown by checkClient, either when the account
        // lookup answers no_data or when cl_block is 1. It cannot be cancelled, and its only
        // button calls finishAffinity, so the user can only leave the app from it.
        builder = new AlertDialog.Builder(this);
        builder.setTitle("تم حظر حسابك من طرف إدارة التطبيق.");
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        });

        ///////////////Check New Version
        checkNewVersion();
        ///////////////Check Client
        checkClient();
        // checkNewVersion, checkClient and this cart count all queue independent requests, and
        // none waits for another, so their replies can arrive in any order. The cart count sends
        // the stored LAST_COMMAND_ID, which getInfoAcc's follow-up call may only update later.
        getCountInCart();
        ///////////////Initialization
        layCheckOrder = findViewById(R.id.layCheckOrder);
        layHomePage = findViewById(R.id.layHomePage);
        layOrderPage = findViewById(R.id.layOrderPage);
        laySearchPage = findViewById(R.id.laySearchPage);
        layMenuPage = findViewById(R.id.layMenuPage);
        layNoDataProduct = findViewById(R.id.layNoDataProduct);
        layNoDataOrder = findViewById(R.id.layNoDataOrder);
        layCheckSearch = findViewById(R.id.layCheckSearch);
        layNoDataSearch = findViewById(R.id.layNoDataSearch);
        layStateSearch = findViewById(R.id.layStateSearch);
        layCheck = findViewById(R.id.layCheck);
        layLanguage = findViewById(R.id.layLanguage);
        layHome = findViewById(R.id.layHome);
        layOrder = findViewById(R.id.layOrder);
        laySearch = findViewById(R.id.laySearch);
        layMenu = findViewById(R.id.layMenu);
        layPro = findViewById(R.id.layPro);
        layProOrder = findViewById(R.id.layProOrder);
        layProSearch = findViewById(R.id.layProSearch);
        txtCheck = findViewById(R.id.txtCheck);
        txtCheckOrder = findViewById(R.id.txtCheckOrder);
        txtBalance = findViewById(R.id.txtBalance);
        txtLanguage = findViewById(R.id.txtLanguage);
        txtCheckSearch = findViewById(R.id.txtCheckSearch);
        txtConOrder = findViewById(R.id.txtConOrder);
        txtConCart = findViewById(R.id.txtConCart);
        txtConNotification = findViewById(R.id.txtConNotification);
        txtCheckAccess = findViewById(R.id.txtCheckAccess);
        editSearch = findViewById(R.id.editSearch);
        recyclerViewCategory = findViewById(R.id.recyclerViewCategory);
        recyclerViewFilterOrder = findViewById(R.id.recyclerViewFilterOrder);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerViewOrder = findViewById(R.id.recyclerViewOrder);
        recyclerViewSearch = findViewById(R.id.recyclerViewSearch);
        imgHome = findViewById(R.id.imgHome);
        imgOrder = findViewById(R.id.imgOrder);
        imgSearch = findViewById(R.id.imgSearch);
        imgMenu = findViewById(R.id.imgMenu);

        ///////////////Set RecyclerView Has Fixed Size
        recyclerViewCategory.setHasFixedSize(true);
        // This tells each RecyclerView that its own size does not depend on its adapter's
        // contents. Adding or removing items then does not force the parent layout to remeasure.
        recyclerViewFilterOrder.setHasFixedSize(true);
        recyclerView.setHasFixedSize(true);
        recyclerViewOrder.setHasFixedSize(true);
        recyclerViewSearch.setHasFixedSize(true);

        ///////////////Layout Manager
        linearLayoutManagerCategory = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        linearLayoutManagerFilterOrder = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        // The grid managers take the application context while the linear ones take the activity.
        // Both work, because layout managers only need a context for resources.
        gridLayoutManagerProduct = new GridLayoutManager(getApplicationContext(), 2);
        gridLayoutManagerOrder = new GridLayoutManager(getApplicationContext(), 1);
        gridLayoutManagerSearch = new GridLayoutManager(getApplicationContext(), 2);

        ///////////////Set LayoutManager
        recyclerViewCategory.setLayoutManager(linearLayoutManagerCategory);
        recyclerViewFilterOrder.setLayoutManager(linearLayoutManagerFilterOrder);
        recyclerView.setLayoutManager(gridLayoutManagerProduct);
        recyclerViewOrder.setLayoutManager(gridLayoutManagerOrder);
        recyclerViewSearch.setLayoutManager(gridLayoutManagerSearch);

        // One progress dialog is reused for account setup in getInfoAcc and for order
        // cancellation. It cannot be cancelled by the user, so every success and error path that
        // shows it also dismisses it.
        progressDialog = new ProgressDialog(DashboardActivity.this);
        progressDialog.setTitle(getString(R.string.authentification));
        progressDialog.setMessage(getString(R.string.account_prepartion));
        progressDialog.setCancelable(false);

        ///////////////Category
        getCategory();
        ///////////////State
        getState();
        ///////////////Product
        getProduct(0);

        // The animators are only assigned here, after getCountInCart was queued above. That order
        // is fine: Volley delivers replies on the main thread, and the main thread cannot run them
        // until onCreate returns.
        animator = new ValueAnimator();
        animator1 = new ValueAnimator();
        animator2 = new ValueAnimator();
        animator3 = new ValueAnimator();

        /////////////////Welcome notification
        try {
            // This runs only when the launching intent carries CONFIGURATION set to true. With no
            // extras, getExtras() is null and the exception goes to the catch below, which skips
            // the welcome notification.
            if (getIntent().getExtras().getBoolean("CONFIGURATION")){
                progressDialog.show();
                getInfoAcc();
                String url = sharedPreferences.getString("ADMIN_FORMATION_URL","http://retail-api.example/") + "";
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // This is the welcome notification; tapping it opens the formation URL built
                // above. It uses notification id 1, which the level-up notification in checkClient
                // also uses, so one replaces the other. exportExcel uses id 0 and stays separate.
                NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), "CASA SHOP")
                        .setAutoCancel(true)
                        .setContentTitle(getString(R.string.welcomeNotificationTitle))
                        .setContentText(getString(R.string.welcomeNotificationMess))
                        .setSmallIcon(R.drawable.ic_logo_v2)
                        .setColor(getResources().getColor(R.color.color))
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, 0))
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setNumber(1)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true);
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
                notificationManagerCompat.notify(1, notification.build());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        /////////////////Configuration
        if (sharedPreferences.getBoolean("SESSION",false)){
            if (!sharedPreferences.getBoolean("CONFIGURATION",false)){
                progressDialog.show();
                getInfoAcc();
            }
        }

        // With no session, a registration dialog opens that neither back nor an outside touch can
        // dismiss. This method does not wire any of the dialog's controls.
        if (!sharedPreferences.getBoolean("SESSION",false)){
            Dialog dialog = new Dialog(this, R.style.dailog);
            dialog.setContentView(R.layout.dialog_register);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        ///////////////Count In Order
        getCountInOrder();
        // The pending-orders badge (getCountInOrder above) and the notification badge are filled
        // by their own requests, whichever tab is shown.
        getCountNotification();

        // This repeats the orders-tab click handler below, run at creation so the activity can
        // open straight onto orders. Unlike that handler, its offline retry reloads orders without
        // calling checkClient.
        if (KEY_VALUE==1){
            layHomePage.setVisibility(View.GONE);
            layOrderPage.setVisibility(View.VISIBLE);
            laySearchPage.setVisibility(View.GONE);
            layMenuPage.setVisibility(View.GONE);
            layHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
            layOrder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.black_23));
            laySearch.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
            layMenu.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
            imgHome.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_home));
            imgOrder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_cart_active));
            imgSearch.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_search));
            imgMenu.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_menu));
            layProOrder.setVisibility(View.VISIBLE);
            layNoDataOrder.setVisibility(View.GONE);
            layCheckOrder.setVisibility(View.GONE);
            recyclerViewOrder.setVisibility(View.GONE);
            recyclerViewOrder.setEnabled(false);
            // Connectivity is read again here because the loaders above may have run a while
            // before this point.
            connecting = checkInternetConnection.isConnectingToInternet();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
            search = false;

            // Without a session, the order page shows none of its spinner, empty or retry boxes.
            // txtCheckAccess then leads the user to phone authentication.
            if (!sharedPreferences.getBoolean("SESSION",false)){
                layProOrder.setVisibility(View.GONE);
                layNoDataOrder.setVisibility(View.GONE);
                layCheckOrder.setVisibility(View.GONE);
                txtCheckAccess.setOnClickListener(v -> {
                    startActivity(new Intent(getApplicationContext(),AuthenticationPhoneActivity.class));
                });
            }else {
                // When offline, the retry box replaces the spinner. Tapping it checks connectivity
                // again and either reloads with filter 0, the first state chip, or shows a toast.
                if (!connecting) {
                    layProOrder.setVisibility(View.GONE);
                    layNoDataOrder.setVisibility(View.GONE);
                    layCheckOrder.setVisibility(View.VISIBLE);
                    recyclerViewOrder.setVisibility(View.GONE);
                    recyclerViewOrder.setEnabled(false);
                    txtCheckOrder.setOnClickListener(v -> {
                        connecting = checkInternetConnection.isConnectingToInternet();
                        if (connecting) {
                            layCheckOrder.setVisibility(View.GONE);
                            layNoDataOrder.setVisibility(View.GONE);
                            recyclerViewOrder.setVisibility(View.GONE);
                            layProOrder.setVisibility(View.VISIBLE);
                            getOrderProduct(0);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } else
                    getOrderProduct(0);
            }
        }

        // Each tab handler shows its own page, hides the other three, paints its own button
        // black_23 with the active icon, and resets the other buttons. The four handlers and
        // onBackPressed repeat this block, so a change to one tab's look must be made in each of
        // them.
        layHome.setOnClickListener(v -> {
            layHomePage.setVisibility(View.VISIBLE);
            layOrderPage.setVisibility(View.GONE);
            laySearchPage.setVisibility(View.GONE);
            layMenuPage.setVisibility(View.GONE);
            layHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.black_23));
            layOrder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
            laySearch.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
            layMenu.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
            imgHome.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_home_active));
            imgOrder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_order));
            imgSearch.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_search));
            imgMenu.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_menu));
            // Hides any keyboard the search tab opened. Clearing search means the back button then
            // closes the task instead of returning home.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
            search = false;
        });

        // Each visit to the orders tab refetches rather than reusing listItemOrder. The tab first
        // shows the spinner, then either the sign-in prompt, the retry box, or a
        // getOrderProduct(0) load.
        layOrder.setOnClickListener(v -> {
            layHomePage.setVisibility(View.GONE);
            layOrderPage.setVisibility(View.VISIBLE);
            laySearchPage.setVisibility(View.GONE);
            layMenuPage.setVisibility(View.GONE);
            layHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
            layOrder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.black_23));
            laySearch.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
            layMenu.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
            imgHome.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_home));
            imgOrder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_cart_active));
            imgSearch.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_search));
            imgMenu.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_menu));
            // The spinner is shown up front. The branches below hide it again when there is no
            // session or no connection.
            layProOrder.setVisibility(View.VISIBLE);
            layNoDataOrder.setVisibility(View.GONE);
            layCheckOrder.setVisibility(View.GONE);
            recyclerViewOrder.setVisibility(View.GONE);
            recyclerViewOrder.setEnabled(false);
            connecting = checkInternetConnection.isConnectingToInternet();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
            search = false;

            // The SESSION check happens on every tap, so after a logout this tab falls back to the
            // sign-in prompt without being recreated.
            if (!sharedPreferences.getBoolean("SESSION",false)){
                layProOrder.setVisibility(View.GONE);
                layNoDataOrder.setVisibility(View.GONE);
                layCheckOrder.setVisibility(View.GONE);
                txtCheckAccess.setOnClickListener(v1 -> {
                    startActivity(new Intent(getApplicationContext(),AuthenticationPhoneActivity.class));
                });
            }else {
                if (!connecting) {
                    layProOrder.setVisibility(View.GONE);
                    layNoDataOrder.setVisibility(View.GONE);
                    layCheckOrder.setVisibility(View.VISIBLE);
                    recyclerViewOrder.setVisibility(View.GONE);
                    recyclerViewOrder.setEnabled(false);
                    // This retry also reruns checkClient, so a block or profile change made on the
                    // server while the device was offline is picked up.
                    txtCheckOrder.setOnClickListener(v12 -> {
                        connecting = checkInternetConnection.isConnectingToInternet();
                        if (connecting) {
                            layCheckOrder.setVisibility(View.GONE);
                            layNoDataOrder.setVisibility(View.GONE);
                            recyclerViewOrder.setVisibility(View.GONE);
                            layProOrder.setVisibility(View.VISIBLE);
                            checkClient();
                            getOrderProduct(0);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } else
                    getOrderProduct(0);
            }
        });

        // The search tab opens with the keyboard requested and only layStateSearch visible.
        // Results, the empty box or the retry box appear once a query or a sort runs.
        laySearch.setOnClickListener(v -> {
            layHomePage.setVisibility(View.GONE);
            layOrderPage.setVisibility(View.GONE);
            laySearchPage.setVisibility(View.VISIBLE);
            layMenuPage.setVisibility(View.GONE);
            layHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
            layOrder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
            laySearch.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.black_23));
            layMenu.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
            imgHome.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_home));
            imgOrder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_order));
            imgSearch.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_search_active));
            imgMenu.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_menu));
            // Setting search makes the next back press return to home instead of closing the task.
            search = true;
            connecting = checkInternetConnection.isConnectingToInternet();
            editSearch.requestFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editSearch,InputMethodManager.SHOW_IMPLICIT);
            // Results from an earlier query are hidden each time the tab opens, although
            // listItemSearch still holds them until the next load.
            layCheckSearch.setVisibility(View.GONE);
            layStateSearch.setVisibility(View.VISIBLE);
            layProSearch.setVisibility(View.GONE);
            layNoDataSearch.setVisibility(View.GONE);
            recyclerViewSearch.setVisibility(View.GONE);
            recyclerViewSearch.setEnabled(false);
        });

        // Only the keyboard's search action runs the query; returning true tells the editor the
        // action was handled. Any other action returns false and gets its default handling.
        editSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                // The typed text goes as KEY together with the stored CL_LEVEL, and getListProduct
                // filters the rows it gets back on the device.
                getListProduct("https://retail-api.example/index.php/Api/selectSearchProduct2",editSearch.getText().toString());
                return true;
            }
            return false;
        });

        /////////////////////Menu
        LinearLayout layDelivery = findViewById(R.id.layDelivery);
        LinearLayout layContactUs = findViewById(R.id.layContactUs);
        LinearLayout layLocation = findViewById(R.id.layLocation);
        LinearLayout layLogOut = findViewById(R.id.layLogOut);
        LinearLayout layExit = findViewById(R.id.layExit);
        LinearLayout layValleyCom = findViewById(R.id.layValleyCom);
        circleImageClient = findViewById(R.id.circleImageClient);
        circleImageClientBorder = findViewById(R.id.circleImageClientBorder);
        LinearLayout layMob = findViewById(R.id.layMob);
        LinearLayout layTel = findViewById(R.id.layTel);
        LinearLayout layFax = findViewById(R.id.layFax);
        TextView txtMob = findViewById(R.id.txtMob);
        TextView txtTel = findViewById(R.id.txtTel);
        TextView txtFax = findViewById(R.id.txtFax);
        TextView txtDelivery = findViewById(R.id.txtDelivery);
        txtClientName = findViewById(R.id.txtClientName);
        TextView txtClientType = findViewById(R.id.txtClientType);
        TextView txtMobName = findViewById(R.id.txtMobName);
        TextView txtTelName = findViewById(R.id.txtTelName);
        TextView txtFaxName = findViewById(R.id.txtFaxName);

        //Set Name Client
        txtClientName.setText(sharedPreferences.getString("CLIENT_NAME",getString(R.string.app_name)));

        // Levels 1 to 3 each set their own label and a colour for the text and the avatar border.
        // Any other stored level, or the 0 default when none is stored, leaves the layout's
        // defaults.
        if (sharedPreferences.getInt("CL_LEVEL",0) == 1){
            txtClientType.setText(getString(R.string.type1));
            txtClientType.setTextColor(getResources().getColor(R.color.color_type_1));
            circleImageClientBorder.setBorderColor(getResources().getColor(R.color.color_type_1));
        }else if (sharedPreferences.getInt("CL_LEVEL",0) == 2){
            txtClientType.setText(getString(R.string.type2));
            txtClientType.setTextColor(getResources().getColor(R.color.color_type_2));
            circleImageClientBorder.setBorderColor(getResources().getColor(R.color.color_type_2));
        }else if (sharedPreferences.getInt("CL_LEVEL",0) == 3){
            txtClientType.setText(getString(R.string.type3));
            txtClientType.setTextColor(getResources().getColor(R.color.color_type_3));
            circleImageClientBorder.setBorderColor(getResources().getColor(R.color.color_type_3));
        }

        // The avatar file name is the stored LOGO, or cl_logo as the fallback. DATA strategy keeps
        // the original downloaded file in Glide's disk cache, and the memory cache stays on.
        Glide.with(getApplicationContext()).load("https://retail-api.example/Images/" + sharedPreferences.getString("LOGO","cl_logo") + ".png")
                .diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(circleImageClient);

        txtLanguage = findViewById(R.id.txtLanguage);

        // A stored value equal to the text null, after trimming and ignoring case, hides the
        // mobile label. Any other value is shown and the row is made visible.
        if (sharedPreferences.getString("ADMIN_MOB_NAME","").trim().equalsIgnoreCase("null")){
            txtMobName.setVisibility(View.GONE);
        }else {
            txtMobName.setVisibility(View.VISIBLE);
            txtMobName.setText(sharedPreferences.getString("ADMIN_MOB_NAME",""));
        }

        // Unlike the mobile label, these two are never set back to VISIBLE here. When shown, they
        // keep the visibility the layout gives them.
        if (sharedPreferences.getString("ADMIN_TEL_NAME","").trim().equalsIgnoreCase("null"))
            txtTelName.setVisibility(View.GONE);
        else
            txtTelName.setText(sharedPreferences.getString("ADMIN_TEL_NAME",""));

        if (sharedPreferences.getString("ADMIN_FAX_NAME","").trim().equalsIgnoreCase("null"))
            txtFaxName.setVisibility(View.GONE);
        else
            txtFaxName.setText(sharedPreferences.getString("ADMIN_FAX_NAME",""));

        // Opens a fixed web page in whichever app handles ACTION_VIEW for it.
        layValleyCom.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://developer-studio.example/"));
            startActivity(i);
        });


        // Visibility is decided once, from the cached value at startup. A newer value that
        // setAdminInfo fetches during this session only changes the text shown on tap.
        if (sharedPreferences.getString("ADMIN_DELIVERY","").trim().equalsIgnoreCase("null")){
            layDelivery.setVisibility(View.GONE);
        }
        // The text shown on tap comes from adminDelivery, so it reflects whatever setAdminInfo has
        // loaded by then.
        layDelivery.setOnClickListener(v -> {
            txtDelivery.setVisibility(View.VISIBLE);
            txtDelivery.setText(adminDelivery);
        });

        // The first tap expands the contact rows. Each of mobile, phone and fax is shown unless it
        // is the text null, gets formatted for display, and becomes tappable to open the dialer.
        // The next tap collapses all three, and the tap after that expands them again and
        // re-registers their listeners.
        layContactUs.setOnClickListener(v -> {
            if (openlayContactUs){
                layMob.setVisibility(View.GONE);
                layTel.setVisibility(View.GONE);
                layFax.setVisibility(View.GONE);
                openlayContactUs = false;
            }else {
                // The numbers are read at tap time from the fields setAdminInfo fills, not from
                // the preferences.
                if (!adminMob.trim().equalsIgnoreCase("null")){

                    layMob.setVisibility(View.VISIBLE);
                    // A 9-digit value such as 123456789 shows as 0123 45 67 89. An 8-digit value
                    // such as 12345678 shows as 012 34 56 78. Any other length just gets a leading
                    // 0, so 1234 becomes 01234.
                    if (adminMob.length() == 9) {
                        txtMob.setText("0" + adminMob.substring(0, 3) + " " + adminMob.substring(3, 5) + " " + adminMob.substring(5, 7) + " " + adminMob.substring(7, 9));
                    } else if (adminMob.length() == 8) {
                        txtMob.setText("0" + adminMob.substring(0, 2) + " " + adminMob.substring(2, 4) + " " + adminMob.substring(4, 6) + " " + adminMob.substring(6, 8));
                    } else
                        txtMob.setText("0" + adminMob);
                    layMob.setOnClickListener(v1 -> {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL only opens the dialer with the number filled in and does not
                        // place the call, so it needs no call permission. The raw digits get a
                        // single leading 0 with no spaces, for example tel:0123456789.
                        intent.setData(Uri.parse("tel:0" + adminMob));
                        startActivity(intent);
                    });
                }

                // Phone follows the same null check, grouping rules and dial intent as mobile.
                if (!adminTel.trim().equalsIgnoreCase("null")) {
                    layTel.setVisibility(View.VISIBLE);
                    if (adminTel.length() == 9) {
                        txtTel.setText("0" + adminTel.substring(0, 3) + " " + adminTel.substring(3, 5) + " " + adminTel.substring(5, 7) + " " + adminTel.substring(7, 9));
                    } else if (adminTel.length() == 8) {
                        txtTel.setText("0" + adminTel.substring(0, 2) + " " + adminTel.substring(2, 4) + " " + adminTel.substring(4, 6) + " " + adminTel.substring(6, 8));
                    } else
                        txtTel.setText("0" + adminTel);
                    layTel.setOnClickListener(v1 -> {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:0" + adminTel));
                        startActivity(intent);
                    });
                }
                // Fax follows the same rules again. Tapping it also opens the phone dialer, since
                // the intent is the same.
                if (!adminFax.trim().equalsIgnoreCase("null")) {
                    layFax.setVisibility(View.VISIBLE);
                    if (adminFax.length() == 9) {
                        txtFax.setText("0" + adminFax.substring(0, 3) + " " + adminFax.substring(3, 5) + " " + adminFax.substring(5, 7) + " " + adminFax.substring(7, 9));
                    } else if (adminFax.length() == 8) {
                        txtFax.setText("0" + adminFax.substring(0, 2) + " " + adminFax.substring(2, 4) + " " + adminFax.substring(4, 6) + " " + adminFax.substring(6, 8));
                    } else
                        txtFax.setText("0" + adminFax);
                    layFax.setOnClickListener(v13 -> {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:0" + adminFax));
                        startActivity(intent);
                    });
                }
                openlayContactUs = true;
            }
        });

        // The coordinates are strings set by setAdminInfo or its cached fallback. If either cannot
        // be parsed as a double, for example because nothing has loaded yet, the user gets the
        // low-connection toast and nothing opens.
        layLocation.setOnClickListener(v -> {
            double lat, lng;
            try {
                lat = Double.parseDouble(adminLatitude);
                lng = Double.parseDouble(adminLongitude);
            } catch (NumberFormatException e) {
                Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_SHORT).show();
                return;
            }

            // Double.toString builds the query, so a latitude of 36.75 and a longitude of 3.0 give
            // loc:36.75,3.0.
            String uri = "http://maps.google.com/maps?q=loc:" + lat + "," + lng;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // The intent is pinned to the Google Maps package. When that app is absent,
            // startActivity throws ActivityNotFoundException, which the catch below turns into a
            // toast.
            intent.setPackage("com.google.android.apps.maps");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(),getString(R.string.there_is_no_google_maps),Toast.LENGTH_SHORT).show();
            }
        });



        // The label comes from the LANGUAGE preference, which the toggle below sets to ar or fr,
        // or from the French label when unset.
        txtLanguage.setText(sharedPreferences.getString("LANGUAGE",getString(R.string.fr)));

        /////////////////////Menu
        layLanguage.setOnClickListener(v -> {
            // The toggle compares the label's text with the French label string. A match switches
            // to Arabic and anything else switches to French. setLocale restarts the activity
            // before the choice is saved.
            if (txtLanguage.getText().toString().trim().equalsIgnoreCase(getString(R.string.fr))) {
                setLocale("ar");
                txtLanguage.setText(getString(R.string.ar));
                editor.putString("LANGUAGE","ar");
            } else {
                setLocale("fr");
                txtLanguage.setText(getString(R.string.fr));
                editor.putString("LANGUAGE","fr");
            }
            // apply() still runs after setLocale has called finish(), because finish only marks
            // the activity for teardown and does not stop this method.
            editor.apply();
        });

        // Logging out asks for confirmation, then clears the client's identity, last command and
        // session flags before opening phone authentication.
        layLogOut.setOnClickListener(v -> {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.exit));
            alert.setMessage(getString(R.string.would_you_like_to_sign_out));
            alert.setCancelable(true);
            alert.setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                // CLIENT_ID and TYPE are reset to 0, so any request sent before the next login
                // carries client id 0.
                editor.putInt("CLIENT_ID",0);
                editor.putInt("TYPE",0);
                // Putting null for a string key is the same as removing it, so later getString
                // calls fall back to their defaults; for example CLIENT_NAME falls back to the app
                // name.
                editor.putString("CLIENT_NAME",null);
                editor.putString("PHONE_NUMBER",null);
                editor.putString("LOGO",null);
                editor.putInt("LAST_COMMAND_ID",0);
                editor.putBoolean("SESSION",false);
                editor.putBoolean("CONFIGURATION",false);
                editor.apply();
                // PrefManager's first-launch flag is set back to true as part of signing out.
                prefManager.setFirstTimeLaunch(true);
                // The orders page is emptied so the previous client's orders are not shown if the
                // user comes back. This activity stays on the back stack while authentication
                // opens.
                layMenu.setVisibility(View.VISIBLE);
                layProOrder.setVisibility(View.GONE);
                layNoDataOrder.setVisibility(View.GONE);
                recyclerViewOrder.setVisibility(View.GONE);
                recyclerViewOrder.setEnabled(false);
                layCheckOrder.setVisibility(View.GONE);
                startActivity(new Intent(getApplicationContext(),AuthenticationPhoneActivity.class));
            });
            alert.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
            alert.create().show();
        });

        // finishAffinity closes this activity and every activity below it in the same task.
        layExit.setOnClickListener(view -> finishAffinity());

        // The menu tab only switches pages and icons and sends no request. The menu's content was
        // loaded in onCreate from preferences and from the admin fields.
        layMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layHomePage.setVisibility(View.GONE);
                layOrderPage.setVisibility(View.GONE);
                laySearchPage.setVisibility(View.GONE);
                layMenuPage.setVisibility(View.VISIBLE);
                layHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                layOrder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                laySearch.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                layMenu.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black_23));
                imgHome.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_home));
                imgOrder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_order));
                imgSearch.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_search));
                imgMenu.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu_active));
            }
        });
        // uploadToken and setAdminInfo are fire-and-forget requests. The admin fields that the
        // menu handlers read fill in whenever setAdminInfo's reply arrives.
        uploadToken();
        setAdminInfo();

        // The NotificationService instance is only used to get its class for the intent.
        // startService is skipped when isMyServiceRunning finds a running service with that class
        // name, so recreating the dashboard does not send the start again.
        notificationService = new NotificationService(getApplicationContext());
        notificationIntent = new Intent(getApplicationContext(), notificationService.getClass());
        if (!isMyServiceRunning(notificationService.getClass())) {
            startService(notificationIntent);
        }
    }

    /**
     * This only runs with a session. It asks Firebase Messaging for the registration token, posts
     * it to the server with CLIENT_ID, and saves it under TOKEN. A failed token task ends
     * silently, and the server's reply and any network error are ignored.
     */
    private void uploadToken(){
        if (sharedPreferences.getBoolean("SESSION",false)){
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // getResult would throw on a failed task, so the token is read only
                            // after this check.
                            if (!task.isSuccessful()) {
                                return;
                            }
                            // Get the FCM registration token
                            String token = task.getResult();

                            // set the Token into network call
                            StringRequest request = new StringRequest(Request.Method.POST, "https://retail-api.example/index.php/Api/updateToken", new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                }
                            }) {
                                @Nullable
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String, String> param = new HashMap<>();
                                    // CLIENT_ID is read when Volley builds the request body, not
                                    // when the token arrives, so it reflects the preference at
                                    // send time.
                                    param.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID",0));
                                    param.put("TOKEN", token);
                                    return param;
                                }
                            };

                            RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                            queue.add(request);
                            // The token is saved as soon as the request is queued, whether or not
                            // the server ever receives it.
                            editor.putString("TOKEN", token);
                            editor.apply();
                        }
                    });

        }
    }

    /**
     * Looks up the account by the stored PHONE_NUMBER and caches its id, name, phone and logo with
     * CONFIGURATION set to true. After any reply, parsed or not, it fetches the current command id
     * and closes the progress dialog that onCreate opened.
     */
    private void getInfoAcc(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://retail-api.example/index.php/Api/selectInfoAccount", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject paramObject = jsonArray.getJSONObject(0);
                    JSONArray resultArray = paramObject.getJSONArray("all_data");
                    for ( int i = 0; i < resultArray.length(); i++){
                        JSONObject mainObject = resultArray.getJSONObject(i);
                        int client_id = mainObject.getInt("client_id");
                        String cl_name = mainObject.getString("cl_name");
                        String cl_logo = mainObject.getString("cl_logo");
                        String cl_mob = mainObject.getString("cl_mob");
                        // Every row writes the same keys and calls apply, so with several rows the
                        // last one wins.
                        editor.putInt("CLIENT_ID",client_id);
                        editor.putString("CLIENT_NAME",cl_name);
                        editor.putString("PHONE_NUMBER",cl_mob);
                        editor.putString("LOGO",cl_logo);
                        editor.putBoolean("CONFIGURATION",true);
                        editor.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs even when parsing failed, so LAST_COMMAND_ID is refreshed with
                // whatever CLIENT_ID is stored.
                getCurrentCommandId();
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                // Leaving CONFIGURATION false makes the next onCreate with a session call
                // getInfoAcc again.
                editor.putBoolean("CONFIGURATION",false);
                editor.apply();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                // The phone number comes from preferences, so it must have been stored before this
                // request is sent.
                param.put("PHONE_NUMBER", "" + sharedPreferences.getString("PHONE_NUMBER",""));
                return param;
            }
        };

        RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(request);
    }

    /**
     * Binds a new adapter to the shared category list, then fetches the categories. When offline
     * or when the request fails, the product page shows its retry box. Tapping it calls
     * getCategory again, not getProduct, and shows the spinner.
     */
    private void getCategory() {
        recyclerViewAdapterCategory = new RecyclerViewAdapterCategory(listItemCategory,DashboardActivity.this);
        recyclerViewCategory.setAdapter(recyclerViewAdapterCategory);
        connecting = checkInternetConnection.isConnectingToInternet();

        // The offline branch hides the product grid as well, because the category strip and the
        // products share one retry box.
        if (!connecting){
            layPro.setVisibility(View.GONE);
            layNoDataProduct.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            recyclerView.setEnabled(false);
            txtCheck.setOnClickListener(v -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting){
                    layCheck.setVisibility(View.GONE);
                    layNoDataProduct.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    layPro.setVisibility(View.VISIBLE);
                    getCategory();
                    recyclerViewCategory.setVisibility(View.VISIBLE);
                }else{
                    Toast.makeText(getApplicationContext(),getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            StringRequest request = new StringRequest(Request.Method.POST, "https://retail-api.example/index.php/Api/selectCategory", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A trimmed, case-insensitive no_data reply hides the category strip and the
                    // product grid and shows the empty box.
                    if (response.trim().equalsIgnoreCase("no_data")){
                        layPro.setVisibility(View.GONE);
                        layCheck.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        recyclerView.setEnabled(false);
                        recyclerViewCategory.setVisibility(View.GONE);
                        recyclerViewCategory.setEnabled(false);
                        layNoDataProduct.setVisibility(View.VISIBLE);
                    }else{
                        // The list is rebuilt starting with an "all" chip whose family id is 0, so
                        // the chip at position 0 requests getProduct(0), the same call as the
                        // first load in onCreate. Two families from the server therefore give
                        // three chips.
                        listItemCategory.clear();
                        listItemCategory.add(new ListItemCategory(0,getString(R.string.all)));
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject paramObject = jsonArray.getJSONObject(0);
                            JSONArray resultArray = paramObject.getJSONArray("all_data");
                            for ( int i = 0; i < resultArray.length(); i++){
                                JSONObject mainObject = resultArray.getJSONObject(i);
                                int family_id = mainObject.getInt("family_id");
                                String family = mainObject.getString("family");
                                listItemCategory.add(new ListItemCategory(family_id,family));
                            }
                            // The adapter is notified only after the whole array has parsed. A
                            // parse error leaves the list holding only the "all" chip plus the
                            // rows read before it, and those are not drawn until the next notify.
                            recyclerViewAdapterCategory.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a request error, the category strip and the grid both give way to the
                    // retry box.
                    layCheck.setVisibility(View.VISIBLE);
                    layPro.setVisibility(View.GONE);
                    layNoDataProduct.setVisibility(View.GONE);
                    recyclerViewCategory.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    // The listener on txtCheck is replaced on each failure, so only the most
                    // recent retry handler runs.
                    txtCheck.setOnClickListener(v -> {
                        connecting = checkInternetConnection.isConnectingToInternet();
                        if (connecting){
                            layCheck.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            layPro.setVisibility(View.VISIBLE);
                            getCategory();
                            recyclerViewCategory.setVisibility(View.VISIBLE);
                        }else{
                            Toast.makeText(getApplicationContext(),getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }) {
                @Nullable
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> param = new HashMap<>();
                    // The body is empty; the request sends no parameters.
                    return param;
                }
            };

            RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            queue.add(request);
        }
    }
    /**
     * Builds the order-state chips locally without a request and loads orders for the first chip's
     * id, 0. The ids are 0 (first chip), 1 waiting, 2 confirmed, 3 in delivery, 4 delivered and -1
     * declined. Tapping a chip sends its id as STATE through getOrderProduct.
     */
    private void getState() {
        recyclerViewAdapterState = new RecyclerViewAdapterState(listItemState,DashboardActivity.this);
        recyclerViewFilterOrder.setAdapter(recyclerViewAdapterState);
        connecting = checkInternetConnection.isConnectingToInternet();

        // When offline, the chip strip is hidden and the order retry box is shown. Tapping it
        // calls getState again and shows the strip.
        if (!connecting){
            layProOrder.setVisibility(View.GONE);
            layNoDataOrder.setVisibility(View.GONE);
            layCheckOrder.setVisibility(View.VISIBLE);
            recyclerViewFilterOrder.setVisibility(View.GONE);
            recyclerViewFilterOrder.setEnabled(false);
            txtCheckOrder.setOnClickListener(v -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting){
                    layCheckOrder.setVisibility(View.GONE);
                    layNoDataOrder.setVisibility(View.GONE);
                    recyclerViewOrder.setVisibility(View.GONE);
                    layProOrder.setVisibility(View.VISIBLE);
                    getState();
                    recyclerViewFilterOrder.setVisibility(View.VISIBLE);
                }else{
                    Toast.makeText(getApplicationContext(),getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            // The state list is not cleared here, so each call appends six more chips to
            // listItemState.
            listItemOrder.clear();
            listItemState.add(new ListItemState(0,"جميع الطلبات"));
            listItemState.add(new ListItemState(1,getString(R.string.waiting)));
            listItemState.add(new ListItemState(2,getString(R.string.confirme)));
            listItemState.add(new ListItemState(3,getString(R.string.inDelivery)));
            listItemState.add(new ListItemState(4,getString(R.string.delivered)));
            listItemState.add(new ListItemState(-1,getString(R.string.declin)));
            // Starts the order load with filter 0 during onCreate, so the orders page already has
            // its data when the tab is first opened.
            getOrderProduct(listItemState.get(0).getState_id());
            recyclerViewAdapterState.notifyDataSetChanged();
        }
    }

    /**
     * Loads products for one family id, 0 coming from the "all" chip, and for the client's
     * CL_LEVEL. Each call binds a new adapter over the same listItemProduct.
     */
    private void getProduct(int product) {
        recyclerViewAdapterProduct = new RecyclerViewAdapterProduct(listItemProduct,DashboardActivity.this);
        recyclerView.setAdapter(recyclerViewAdapterProduct);
        connecting = checkInternetConnection.isConnectingToInternet();

        // When offline, the retry handler rechecks connectivity, reruns checkClient and repeats
        // the same family request.
        if (!connecting){
            layPro.setVisibility(View.GONE);
            layNoDataProduct.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            recyclerView.setEnabled(false);
            txtCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting){
                        layCheck.setVisibility(View.GONE);
                        layNoDataProduct.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        layPro.setVisibility(View.VISIBLE);
                        checkClient();
                        getProduct(product);
                    }else{
                        Toast.makeText(getApplicationContext(),getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {
            StringRequest request = new StringRequest(Request.Method.POST, "https://retail-api.example/index.php/Api/selectProduct2", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A no_data reply shows the empty box and leaves the previous products in the
                    // list but hidden.
                    if (response.trim().equalsIgnoreCase("no_data")) {
                        layPro.setVisibility(View.GONE);
                        layCheck.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        recyclerView.setEnabled(false);
                        layNoDataProduct.setVisibility(View.VISIBLE);
                    } else {
                        // The grid is made visible before parsing begins. If the JSON throws, the
                        // grid stays shown over whatever rows were added before the error.
                        layPro.setVisibility(View.GONE);
                        layCheck.setVisibility(View.GONE);
                        layNoDataProduct.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setEnabled(true);
                        listItemProduct.clear();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject paramObject = jsonArray.getJSONObject(0);
                            JSONArray resultArray = paramObject.getJSONArray("all_data");
                            // Every field is read with a get method that throws JSONException when
                            // its key is missing. One row lacking any read key ends the loop, and
                            // the notify below is skipped for that reply.
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject mainObject = resultArray.getJSONObject(i);
                                int family_id = mainObject.getInt("family_id");
                                int marker_id = mainObject.getInt("marker_id");
                                int product_id = mainObject.getInt("product_id");
                                String sub_product_id = mainObject.getString("sub_product_id");
                                String name = mainObject.getString("name");
                                String reference = mainObject.getString("reference");
                                String marker = mainObject.getString("marker");
                                String family = mainObject.getString("family");
                                String priceTxt = mainObject.getString("price");
                                String image = mainObject.getString("image");
                                mainObject.getString("image_1");
                                mainObject.getString("image_2");
                                mainObject.getString("image_3");
                                String detail = mainObject.getString("detail");
                                String detail_1 = mainObject.getString("detail_1");
                                String detail_2 = mainObject.getString("detail_2");
                                String detail_3 = mainObject.getString("detail_3");
                                String commission = mainObject.getString("commission");
                                String delivery_1 = mainObject.getString("delivery_1");
                                String delivery_2 = mainObject.getString("delivery_2");
                                String fb = mainObject.getString("fb_link");
                                String state_stock = mainObject.getString("state_stock");
                                int nbr_sub = mainObject.getInt("nbr_sub_product");
                                String updated_at = mainObject.getString("updated_at");
                                String created_at = mainObject.getString("created_at");

                                // Only rows whose sub_product_id is the text null are added; rows
                                // carrying any other sub_product_id are skipped.
                                if (sub_product_id.trim().equalsIgnoreCase("null"))
                                listItemProduct.add(new ListItemProduct(product_id,family_id,marker_id,nbr_sub,sub_product_id,name,reference,marker,family,detail,detail_1,detail_2,detail_3,priceTxt,commission,delivery_1,delivery_2,fb,image,state_stock,updated_at,created_at));
                            }
                            recyclerViewAdapterProduct.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    layPro.setVisibility(View.GONE);
                    layCheck.setVisibility(View.VISIBLE);
                    layNoDataProduct.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setEnabled(false);
                    txtCheck.setOnClickListener(v -> {
                        connecting = checkInternetConnection.isConnectingToInternet();
                        if (connecting){
                            layCheck.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            layPro.setVisibility(View.VISIBLE);
                            getProduct(product);
                        }else{
                            Toast.makeText(getApplicationContext(),getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }) {
                @Nullable
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> param = new HashMap<>();
                    // FAMILY_ID is the id of the tapped chip, or 0 for the "all" chip and the
                    // first load.
                    param.put("FAMILY_ID", "" + product);
                    // CL_LEVEL defaults to 1 when checkClient has never stored it.
                    param.put("CL_LEVEL", "" + sharedPreferences.getInt("CL_LEVEL",1));
                    return param;
                }
            };

            RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            queue.add(request);
        }
    }

    /**
     * Fetches the client's orders for one state filter, refills listItemOrder, and recounts the
     * pending badge from the rows it receives.
     */
    private void getOrderProduct(int state_order) {
        recyclerViewAdapterOrder = new RecyclerViewAdapterOrder(listItemOrder,DashboardActivity.this);
        recyclerViewOrder.setAdapter(recyclerViewAdapterOrder);
        connecting = checkInternetConnection.isConnectingToInternet();

        // When offline, the retry handler repeats the request with the same filter it was first
        // called with.
        if (!connecting){
            layProOrder.setVisibility(View.GONE);
            layCheckOrder.setVisibility(View.VISIBLE);
            layNoDataOrder.setVisibility(View.GONE);
            recyclerViewOrder.setVisibility(View.GONE);
            recyclerViewOrder.setEnabled(false);
            txtCheckOrder.setOnClickListener(v -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting){
                    layCheckOrder.setVisibility(View.GONE);
                    layNoDataOrder.setVisibility(View.GONE);
                    layProOrder.setVisibility(View.VISIBLE);
                    recyclerViewOrder.setVisibility(View.GONE);
                    getOrderProduct(state_order);
                }else{
                    Toast.makeText(getApplicationContext(),getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            StringRequest request = new StringRequest(Request.Method.POST, "https://retail-api.example/index.php/Api/selectOrder2", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A no_data reply shows the empty box and sets the pending badge to 0.
                    if (response.trim().equalsIgnoreCase("no_data")) {
                        layProOrder.setVisibility(View.GONE);
                        layCheckOrder.setVisibility(View.GONE);
                        layNoDataOrder.setVisibility(View.VISIBLE);
                        recyclerViewOrder.setVisibility(View.GONE);
                        recyclerViewOrder.setEnabled(false);
                        // The badge is counted from whatever list was last loaded, so a filtered
                        // load (for example state 2) recounts it from that subset only.
                        txtConOrder.setText("0");
                    } else {
                        layProOrder.setVisibility(View.GONE);
                        layCheckOrder.setVisibility(View.GONE);
                        layNoDataOrder.setVisibility(View.GONE);
                        recyclerViewOrder.setVisibility(View.VISIBLE);
                        recyclerViewOrder.setEnabled(true);
                        // The list is cleared before parsing. A parse error therefore leaves only
                        // the rows read before it, and they are not drawn because the notify is
                        // skipped.
                        listItemOrder.clear();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject paramObject = jsonArray.getJSONObject(0);
                            JSONArray resultArray = paramObject.getJSONArray("all_data");
                            // The count covers rows with state 1 and active 0. Three rows with
                            // (state, active) of (1,0), (1,1) and (2,0) give a badge of 1.
                            nbrProductInOrder = 0;
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject mainObject = resultArray.getJSONObject(i);
                                int command_id = mainObject.getInt("command_id");
                                int client_id = mainObject.getInt("client_id");
                                int active = mainObject.getInt("active");
                                int state = mainObject.getInt("state");
                                double client_commission = mainObject.getDouble("client_commission");
                                String total = mainObject.getString("total");
                                String message = mainObject.getString("message");
                                String comment = mainObject.getString("comment");
                                String client_name = mainObject.getString("client_name");
                                int client_mobile = mainObject.getInt("client_mobile");
                                double delivery_cost = mainObject.getDouble("delivery_cost");
                                String client_address = mainObject.getString("client_address");
                                double latitude = mainObject.getDouble("latitude");
                                double longitude = mainObject.getDouble("longitude");
                                String sended_at = mainObject.getString("sended_at");
                                String client_mobile_2 = mainObject.getString("client_mobile_2");
                                String code_wilaya = mainObject.getString("code_wilaya");
                                String client_wilaya = mainObject.getString("client_wilaya");
                                String client_commune = mainObject.getString("client_commune");
                                String updated_at = mainObject.getString("updated_at");
                                // The creation time is read from the key "cr" rather than
                                // "created_at".
                                String created_at = mainObject.getString("cr");

                                // The value after sended_at is always passed as 0.0 from this
                                // code.
                                listItemOrder.add(new ListItemOrder(command_id, client_id, active, state, client_commission, total, message, comment, client_name, client_mobile, delivery_cost, client_address, client_mobile_2, code_wilaya, client_wilaya, client_commune, latitude, longitude, sended_at, 0.0,updated_at, created_at));

                                if (state == 1 && active == 0) {
                                    nbrProductInOrder++;
                                }
                            }
                            // The badge counts up from 0 to the total over one second.
                            animator1.setObjectValues(0, nbrProductInOrder);
                            // getCountInOrder reuses animator1, so old listeners are removed
                            // first; otherwise both would write to txtConOrder on every frame.
                            animator1.removeAllUpdateListeners();
                            animator1.addUpdateListener(animation -> {
                                txtConOrder.setText(String.valueOf(animation.getAnimatedValue()));
                            });
                            animator1.setDuration(1000);
                            animator1.start();
                            recyclerViewAdapterOrder.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A request error shows the order retry box. Tapping it reloads with the same
                    // filter.
                    layProOrder.setVisibility(View.GONE);
                    layCheckOrder.setVisibility(View.VISIBLE);
                    layNoDataOrder.setVisibility(View.GONE);
                    recyclerViewOrder.setVisibility(View.GONE);
                    recyclerViewOrder.setEnabled(false);
                    txtCheckOrder.setOnClickListener(v -> {
                        connecting = checkInternetConnection.isConnectingToInternet();
                        if (connecting){
                            layCheckOrder.setVisibility(View.GONE);
                            layNoDataOrder.setVisibility(View.GONE);
                            recyclerViewOrder.setVisibility(View.GONE);
                            layProOrder.setVisibility(View.VISIBLE);
                            getOrderProduct(state_order);
                        }else{
                            Toast.makeText(getApplicationContext(),getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }) {
                @Nullable
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> param = new HashMap<>();
                    // CLIENT_ID falls back to 0 when no client is stored.
                    param.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID",0));
                    // STATE is the state-chip id passed in; 0 comes from the first chip and from
                    // the startup and tab loads.
                    param.put("STATE", "" + state_order);
                    return param;
                }
            };

            RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            queue.add(request);
        }
    }

    /**
     * Fetches the company's contact data into the admin fields and caches each value under an
     * ADMIN_* key. On a network error it fills the same fields from that cache instead. getParams
     * is not overridden, so the POST carries no form parameters.
     */
    private void setAdminInfo(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://retail-api.example/index.php/Api/selectCompanyInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject paramObject = jsonArray.getJSONObject(0);
                    JSONArray resultArray = paramObject.getJSONArray("all_data");
                    // Each row overwrites the fields and calls apply, so with several rows the
                    // last one wins.
                    for ( int i = 0; i < resultArray.length(); i++){
                        JSONObject mainObject = resultArray.getJSONObject(i);
                        adminEmail = mainObject.getString("email");
                        adminAbout = mainObject.getString("about");
                        adminFormationUrl = mainObject.getString("formation_url");
                        adminMob = mainObject.getString("mob");
                        adminTel = mainObject.getString("tel");
                        adminFax = mainObject.getString("fax");
                        adminMobName = mainObject.getString("mob_name");
                        adminTelName = mainObject.getString("tel_name");
                        adminFaxName = mainObject.getString("fax_name");
                        adminDelivery = mainObject.getString("delivery");
                        adminLatitude = mainObject.getString("latitude");
                        adminLongitude = mainObject.getString("longitude");
                        wb = mainObject.getString("wb");
                        fb = mainObject.getString("fb");
                        yt = mainObject.getString("yt");
                        in = mainObject.getString("in");
                        // The cache written here is what the menu rows, the welcome notification,
                        // howToUse and AddUser read on later launches.
                        editor.putString("ADMIN_EMAIL",adminEmail);
                        editor.putString("ADMIN_ABOUT",adminAbout);
                        editor.putString("ADMIN_FORMATION_URL",adminFormationUrl);
                        editor.putString("ADMIN_MOB",adminMob);
                        editor.putString("ADMIN_TEL",adminTel);
                        editor.putString("ADMIN_FAX",adminFax);
                        editor.putString("ADMIN_MOB_NAME",adminMobName);
                        editor.putString("ADMIN_TEL_NAME",adminTelName);
                        editor.putString("ADMIN_FAX_NAME",adminFaxName);
                        editor.putString("ADMIN_DELIVERY",adminDelivery);
                        editor.putString("ADMIN_LATITUDE",adminLatitude);
                        editor.putString("ADMIN_LONGITUDE",adminLongitude);
                        editor.putString("ADMIN_WEB",wb);
                        editor.putString("ADMIN_FB",fb);
                        editor.putString("ADMIN_YT",yt);
                        editor.putString("ADMIN_IN",in);
                        editor.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                //////////////Fall back to cached values
                adminAbout = sharedPreferences.getString("ADMIN_ABOUT","");
                // This fallback matches the defaults used elsewhere for the formation URL, so
                // every reader agrees when nothing is cached.
                adminFormationUrl = sharedPreferences.getString("ADMIN_FORMATION_URL","http://retail-api.example/");
                adminEmail = sharedPreferences.getString("ADMIN_EMAIL","");
                adminMob = sharedPreferences.getString("ADMIN_MOB","");
                adminTel = sharedPreferences.getString("ADMIN_TEL","");
                adminFax = sharedPreferences.getString("ADMIN_FAX","");
                adminMobName = sharedPreferences.getString("ADMIN_MOB_NAME","");
                adminTelName = sharedPreferences.getString("ADMIN_TEL_NAME","");
                adminFaxName = sharedPreferences.getString("ADMIN_FAX_NAME","");
                adminDelivery = sharedPreferences.getString("ADMIN_DELIVERY","");
                adminLatitude = sharedPreferences.getString("ADMIN_LATITUDE","");
                adminLongitude = sharedPreferences.getString("ADMIN_LONGITUDE","");
                wb = sharedPreferences.getString("ADMIN_WEB","");
                fb = sharedPreferences.getString("ADMIN_FB","");
                yt = sharedPreferences.getString("ADMIN_YT","");
                in = sharedPreferences.getString("ADMIN_IN","");
            }
        });

        RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(request);
    }

    /**
     * Switches the app's resources to the given language, restarts the dashboard so every string
     * reloads, and posts the choice with CLIENT_ID to the server. The server's reply and errors
     * are ignored.
     */
    private void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Setting the locale on the resources' configuration and calling updateConfiguration
        // changes the strings returned by getString from here on.
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        // finish() followed by startActivity creates a new DashboardActivity, which rebuilds its
        // views and reruns all startup requests under the new locale.
        finish();
        startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
        // The request is still queued after finish(), because finish() does not stop this method
        // from running.
        StringRequest request = new StringRequest(Request.Method.POST, "https://retail-api.example/index.php/Api/settingClient", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID",0));
                // lang is either ar or fr, as passed by the language toggle.
                param.put("LANGUAGE", "" + lang);
                return param;
            }
        };

        RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(request);
    }

    /**
     * Saves the server's current command id as LAST_COMMAND_ID, the COMMAND_ID that getCountInCart
     * sends, then reloads orders with the current filter. The reply body must be plain integer
     * text, for example 57.
     */
    private void getCurrentCommandId(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://retail-api.example/index.php/Api/selectCurrentCommandId", new Response.Listener<String>() {
            @Override
            public void onResponse(String command_id) {
                // Integer.parseInt rejects surrounding whitespace or JSON, so the reply must be
                // bare digits.
                editor.putInt("LAST_COMMAND_ID",Integer.parseInt(command_id));
                editor.apply();
                // Passing the state field keeps whichever state chip the user last chose.
                getOrderProduct(state);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID",0));
                return param;
            }
        };

        RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(request);
    }


    /**
     * onRestart runs when this stopped activity becomes visible again, for example after returning
     * from the cart or a product page. It refreshes the orders, badges, account status, version
     * check and cart count so changes made elsewhere show up.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Order reload uses the current filter, while the badge below always counts across filter
        // 0.
        getOrderProduct(state);
        getCountInOrder();
        getCountNotification();
        checkClient();
        checkNewVersion();
        getCountInCart();
    }

    /**
     * The View parameter gives it the signature Android requires for a method named in a layout
     * onClick attribute; the same holds for the other public View handlers below.
     */
    public void termsConditions(View v){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://drive.google.com/"));
        startActivity(intent);
    }

    /**
     * Opens the report screen; nothing is passed to it.
     */
    public void reportProblem(View v){
        startActivity(new Intent(getApplicationContext(),ReportActivity.class));
    }

    /**
     * Alternates between the ascending and descending endpoints, starting with ascending. Results
     * appear in the search page's list and go through the same on-device filtering as a typed
     * query.
     */
    public void sort(View v){
        if (sortASC){
            // With a null key, the KEY parameter becomes the text null, because "" + null
            // concatenates that word.
            getListProduct("https://retail-api.example/index.php/Api/sortASC",null);
            sortASC = false;
        }else {
            getListProduct("https://retail-api.example/index.php/Api/sortDESC",null);
            sortASC = true;
        }

    }

    /**
     * Balance and GoBalance both open BalanceActivity without extras.
     */
    public void Balance (View v){
        startActivity(new Intent(getApplicationContext(),BalanceActivity.class));
    }

    /**
     * From Android 6 (API 23, M) storage permissions are granted at runtime, so they are checked
     * first. Earlier versions grant them at install, so the export runs directly.
     */
    public void Export(View v){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setPermission();
        } else {
            exportExcel();
        }
    }

    /**
     * Exports straight away only when both read and write storage permissions are already granted;
     * otherwise it asks for both together.
     */
    public void setPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
            exportExcel();
        }else {
            // Request code 1 links the answer to onRequestPermissionsResult below. A denial ends
            // the export without any message.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Both results must be granted, in the order requested. A cancelled request returns
            // empty arrays and fails the length check.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                exportExcel();
            }
        }
    }

    /**
     * Downloads the client's orders file as raw bytes and writes it into a folder named after the
     * app inside the public Downloads directory, then posts a notification and a toast. Any
     * exception while writing gives the try-again toast, and a request error gives the
     * low-connection toast.
     */
    void exportExcel(){
        ////////////////Get Excel File from Server
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.POST, "https://retail-api.example/index.php/Api/orders",
                response -> {
                    try {
                        // A null body writes nothing and shows no message.
                        if (response!=null) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            // The name is liste_ followed by the time as yyyyMMdd_HHmmss and
                            // .xlsx, so each export gets a new file to the second. Two exports in
                            // the same second target the same file: createNewFile leaves it in
                            // place and the stream overwrites it.
                            String nameFile = "liste_" + simpleDateFormat.format(Calendar.getInstance().getTime()) + ".xlsx";
                            // The path is the app name folder, then Mes Commandes, then the file
                            // name, all under the public Downloads directory.
                            String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getString(R.string.app_name) + "/Mes Commandes/" + nameFile;
                            File file = new File(filePath);
                            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getString(R.string.app_name) + "/Mes Commandes");
                            // mkdirs must run before createNewFile, which throws an IOException
                            // when a parent folder is missing. mkdirs returning false because the
                            // folder already exists does no harm here.
                            directory.mkdirs();
                            file.createNewFile();
                            // try-with-resources closes the stream even when write throws. The
                            // exception then reaches the outer catch and its toast.
                            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                                fileOutputStream.write(response);
                            }
                            Intent intent = new Intent(android.app.DownloadManager.ACTION_VIEW_DOWNLOADS);
                            // This is posted with id 0, so it does not replace the id 1 welcome or
                            // level-up notification.
                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "CASA SHOP")
                                    .setContentTitle("تم حفظ الملف في هذا المسار بنجاح")
                                    .setContentText("Downloads/CASA SHOP/Mes Commandes")
                                    .setSmallIcon(R.drawable.ic_logo_v2)
                                    .setColor(getResources().getColor(R.color.color))
                                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                                    .setNumber(0)
                                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                    .setAutoCancel(true);
                            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
                            notificationManagerCompat.notify(0, notificationBuilder.build());
                            Toast.makeText(getApplicationContext(), "تم تحميل طلباتك بنجاح", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }, error -> {
                    // Any Volley error, including a server error status, shows the same
                    // low-connection toast.
                    Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                // Only CLIENT_ID is sent, so the file covers that client's orders as the server
                // chooses them.
                param.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID",0));
                return param;
            }
        };
        RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(request);
    }

    public void GoBalance (View v){
        startActivity(new Intent(getApplicationContext(),BalanceActivity.class));
    }

    /**
     * Opens the cart screen. The cart badge refreshes through onRestart when the user comes back.
     */
    public void goCartIn (View v){
        startActivity(new Intent(getApplicationContext(),CartActivity.class));
    }

    /**
     * Opens the FAQ screen with no extras.
     */
    public void Faq(View v){
        startActivity(new Intent(getApplicationContext(),FaqActivity.class));
    }

    public void howToUse(View v){
        String url = sharedPreferences.getString("ADMIN_FORMATION_URL","http://retail-api.example/") + "";
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * For request code 1 with RESULT_OK, it expects an Address under "result" and a string under
     * "fullAddrese". It stores the coordinates as text and shows the address. This code 1 is
     * separate from the permission request code 1, whose answer goes to onRequestPermissionsResult
     * instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancelled pick, changes nothing.
        if (resultCode == RESULT_OK){
            if (requestCode==1){
                Address locationAddress=(Address)data.getExtras().get("result");
                String fullAddress = data.getExtras().getString("fullAddrese");
                // The coordinates are stored as String.valueOf of the doubles; the next
                // checkClient reply overwrites them.
                latitude=String.valueOf(locationAddress.getLatitude());
                longitude=String.valueOf(locationAddress.getLongitude());
                txtAddress.setText(fullAddress);
            }
        }
    }

    /**
     * This only runs with a session. It fetches the account by PHONE_NUMBER and shows the blocking
     * dialog for a no_data reply or for cl_block 1. Otherwise it checks for delivered-order
     * notifications, refreshes the name and avatar, caches the profile values and animates the
     * balance.
     */
    private void checkClient(){
        if (sharedPreferences.getBoolean("SESSION",false)){
            StringRequest request = new StringRequest(Request.Method.POST, "https://retail-api.example/index.php/Api/selectInfoAccount", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // This reply is compared without trimming, unlike the other loaders, so only
                    // an exact no_data, in any letter case, triggers the block dialog.
                    if (response.equalsIgnoreCase("no_data")){
                        alertDialog = builder.create();
                        alertDialog.show();
                    }else {
                        ////// Notification
                        changeStateCommand();
                        // changeStateCommand was queued just above, before parsing starts, so its
                        // delivered-order dialogs appear even when this reply fails to parse.
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject paramObject = jsonArray.getJSONObject(0);
                            JSONArray resultArray = paramObject.getJSONArray("all_data");
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject mainObject = resultArray.getJSONObject(i);
                                // cl_type, cl_mode_payment and cl_ccp are only cached for other
                                // screens; this activity does not display them.
                                int cl_type = mainObject.getInt("cl_type");
                                int cl_block = mainObject.getInt("cl_block");
                                int cl_mode_payment = mainObject.getInt("cl_mode_payment");
                                String client_name = mainObject.getString("client");
                                mainObject.getString("cl_name");
                                String cl_address = mainObject.getString("cl_address");
                                String cl_latitude = mainObject.getString("cl_latitude");
                                String cl_longitude = mainObject.getString("cl_longitude");
                                String cl_ccp = mainObject.getString("cl_ccp");
                                String cl_balance = mainObject.getString("cl_balance");
                                String cl_logo = mainObject.getString("cl_logo");
                                // cl_code, cl_level and cl_order_delivered go into activity fields
                                // as well as into preferences.
                                cl_code = mainObject.getString("cl_code");
                                cl_level = mainObject.getInt("cl_level");
                                cl_order_delivered = mainObject.getInt("cl_order_delivered");

                                // The new level is compared with the stored one before CL_LEVEL is
                                // overwritten below. With 1 stored and 2 from the server, the
                                // congratulation is posted with level 2, and the next check finds
                                // 2 stored and stays quiet.
                                if (cl_level > sharedPreferences.getInt("CL_LEVEL",1)){
                                    NotificationCompat.Builder notification1 = new NotificationCompat.Builder(getApplicationContext(), "CASA SHOP")
                                            .setAutoCancel(true)
                                            .setContentTitle(getString(R.string.congratulations))
                                            .setContentText(getString(R.string.congratulationsLevel) + "  " + cl_level)
                                            .setSmallIcon(R.drawable.ic_logo_v2)
                                            .setColor(getResources().getColor(R.color.color))
                                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                                            .setNumber(1)
                                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                            .setAutoCancel(true);
                                    // It uses notification id 1, the same as the welcome
                                    // notification, so it replaces it when both are shown.
                                    NotificationManagerCompat notificationManagerCompat1 = NotificationManagerCompat.from(getApplicationContext());
                                    notificationManagerCompat1.notify(1, notification1.build());
                                }
                                ////// Notification

                                txtClientName.setText(client_name);
                                // The avatar is reloaded with the server's logo name, which may
                                // differ from the LOGO key used in onCreate.
                                Glide.with(getApplicationContext()).load("https://retail-api.example/Images/" + cl_logo + ".png")
                                        .diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(circleImageClient);

                                // These values stay in the editor until the single apply below
                                // commits them together.
                                editor.putString("CLIENT_NAME",client_name);
                                editor.putString("ADDRESS",cl_address);
                                editor.putString("LONGITUDE_ADDRESS",cl_longitude);
                                editor.putString("LATITUDE_ADDRESS",cl_latitude);
                                editor.putString("CL_CODE",cl_code);
                                editor.putInt("CL_LEVEL",cl_level);
                                editor.putString("CCP",cl_ccp);
                                editor.putInt("TYPE",cl_type);
                                editor.putInt("CL_ORDER_DELIVERED",cl_order_delivered);
                                editor.putInt("MODE_PAYMENT",cl_mode_payment);
                                // The balance is parsed as a double and truncated to an int, so
                                // 1250.75 counts up from 0 to 1250 over 750 ms.
                                animator2.setObjectValues(0, (int) Double.parseDouble(cl_balance));

                                // animator2 is only reused by later checkClient calls, so clearing
                                // its listeners keeps one writer per run.
                                animator2.removeAllUpdateListeners();
                                animator2.addUpdateListener(animation -> {
                                    txtBalance.setText(String.valueOf(animation.getAnimatedValue()));
                                });
                                animator2.setDuration(750);
                                animator2.start();
                                // The latitude and longitude fields get the account's coordinates,
                                // and onActivityResult can overwrite them.
                                latitude = cl_latitude;
                                longitude = cl_longitude;
                                // One apply commits every value written since the previous commit.
                                editor.apply();

                                // Blocked account
                                if (cl_block==1) {
                                    // The block check runs after the profile has been cached, so a
                                    // blocked client's data is still saved before the dialog
                                    // shows.
                                    alertDialog = builder.create();
                                    alertDialog.show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Network errors are ignored here; the menu keeps its existing name, avatar and
                // balance.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }) {
                @Nullable
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> param = new HashMap<>();
                    // The lookup key is the stored phone number, not CLIENT_ID.
                    param.put("PHONE_NUMBER", "" + sharedPreferences.getString("PHONE_NUMBER",""));
                    return param;
                }
            };

            RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            queue.add(request);
        }
    }

    /**
     * Looks through the running services that ActivityManager reports and returns true on the
     * first one whose class name matches exactly; otherwise returns false.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry ActivityManager is willing to return.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * With search open, back returns to home and restores the tab bar. Otherwise finishAffinity
     * closes the whole task rather than just this screen.
     */
    @Override
    public void onBackPressed() {
        // search is only true after the search tab was opened and before another tab or this
        // handler cleared it.
        if (search==true){
            layHomePage.setVisibility(View.VISIBLE);
            layOrderPage.setVisibility(View.GONE);
            laySearchPage.setVisibility(View.GONE);
            layMenuPage.setVisibility(View.GONE);
            layHome.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.black_23));
            layOrder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
            laySearch.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
            layMenu.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
            imgHome.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_home_active));
            imgOrder.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_order));
            imgSearch.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_search));
            imgMenu.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.ic_menu));

            // All four tab buttons are set visible again as part of restoring home.
            layHome.setVisibility(View.VISIBLE);
            layOrder.setVisibility(View.VISIBLE);
            laySearch.setVisibility(View.VISIBLE);
            layMenu.setVisibility(View.VISIBLE);
            search = false;
        }else finishAffinity();
    }

    /**
     * Refreshes the pending badge only. It uses the same endpoint and the same counting rule as
     * getOrderProduct but always sends STATE 0, and it leaves the order list and the current
     * filter untouched.
     */
    void getCountInOrder(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://retail-api.example/index.php/Api/selectOrder2", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A no_data reply or a request error sets the badge to 0 without animating.
                if (response.trim().equalsIgnoreCase("no_data")) {
                    txtConOrder.setText("0");
                } else {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject paramObject = jsonArray.getJSONObject(0);
                        JSONArray resultArray = paramObject.getJSONArray("all_data");
                        // The shared counter is reset before counting, because getOrderProduct
                        // writes the same field.
                        nbrProductInOrder = 0;
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject mainObject = resultArray.getJSONObject(i);
                            int active = mainObject.getInt("active");
                            int state =mainObject.getInt("state");

                            // Pending means state 1 with active 0; for example, two such rows
                            // among five give a badge of 2.
                            if (state == 1 && active == 0) {
                                nbrProductInOrder++;
                            }
                        }
                        // It shares animator1 with getOrderProduct; whichever reply arrives last
                        // sets the final number.
                        animator1.setObjectValues(0, nbrProductInOrder);
                        animator1.removeAllUpdateListeners();
                        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                txtConOrder.setText(animation.getAnimatedValue()+"");
                            }
                        });
                        animator1.setDuration(1000);
                        animator1.start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                txtConOrder.setText("0");
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID",0));
                // STATE 0 asks for the same set as the first state chip, so the badge is not
                // limited to the filter currently chosen.
                param.put("STATE", "" + 0);
                return param;
            }
        };

        RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(request);
    }

    /**
     * Sets the notification badge to the number of rows returned for TYPE 1, so three rows count
     * up from 0 to 3 in half a second. A no_data reply or an error sets it to 0.
     */
    void getCountNotification(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://retail-api.example/index.php/Api/selectNotificationBox", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A trimmed, case-insensitive no_data reply means no notifications.
                if (response.trim().equalsIgnoreCase("no_data")){
                    txtConNotification.setText("0");
                }else {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject paramObject = jsonArray.getJSONObject(0);
                        JSONArray resultArray = paramObject.getJSONArray("all_data");
                        // Only the length of all_data is used; no row fields are read.
                        animator3.setObjectValues(0, resultArray.length());
                        animator3.removeAllUpdateListeners();
                        animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                txtConNotification.setText(animation.getAnimatedValue()+"");
                            }
                        });
                        animator3.setDuration(500);
                        animator3.start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                txtConNotification.setText("0");
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID",0));
                // TYPE is always sent as 1 from here.
                param.put("TYPE", "1");
                return param;
            }
        };

        RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(request);
    }

    /**
     * Opens the profile editor. Name and avatar changes show on return through checkClient in
     * onRestart.
     */
    public void Profil(View v){
        startActivity(new Intent(getApplicationContext(),EditProfileActivity.class));
    }

    /**
     * Opens the notification box. The badge refreshes on return through onRestart.
     */
    public void NotificationBox(View v){
        startActivity(new Intent(getApplicationContext(),NotificationBoxActivity.class));
    }

    /**
     * Opens ValleycomActivity with no extras.
     */
    public void aboutUs(View v){
        startActivity(new Intent(getApplicationContext(),ValleycomActivity.class));
    }

    /**
     * Opens phone authentication, the same target as the logout flow and txtCheckAccess.
     */
    public void Register(View v){
        startActivity(new Intent(getApplicationContext(),AuthenticationPhoneActivity.class));
    }

    /**
     * Shares the invitation text followed by the cached ADMIN_YT value. When that is not cached, a
     * store link built from this app's package name is used instead.
     */
    public void AddUser(View v){
        String txt = getString(R.string.invitation);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // setType text/plain with EXTRA_TEXT lets any app that accepts shared text receive the
        // message.
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, txt + "\n" + sharedPreferences.getString("ADMIN_YT","https://play.google.com/store/apps/details?id=" + this.getPackageName()));
        startActivity(sendIntent);
    }

    /**
     * Draws the category chips from the activity's list. Tapping a chip loads that family's
     * products and moves the highlight through the activity's mPreviousIndex.
     */
    class RecyclerViewAdapterCategory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * This is the same list instance as the activity's listItemCategory, so getCategory's
         * in-place refill shows up here after the notify.
         */
        private List<ListItemCategory> listItemCategory;
        int previousPosition = 0;
        Context context;

        public RecyclerViewAdapterCategory(List<ListItemCategory> listItemCategory, Context context) {
            this.listItemCategory = listItemCategory;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row_category layout is shared with the order-state chips.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category, parent, false);
            return new MenuItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
            menuItemHolder.txtCategory.setText(listItemCategory.get(position).getFamily());
            // The listener keeps the position it was bound with. notifyDataSetChanged after each
            // tap rebinds every row, so the stored positions stay current while the list is
            // unchanged.
            menuItemHolder.txtCategory.setOnClickListener(v -> {
                layCheck.setVisibility(View.GONE);
                layNoDataProduct.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                recyclerView.setEnabled(false);
                layPro.setVisibility(View.VISIBLE);
                // The tap hides the retry and empty boxes and shows the spinner before the new
                // family is requested.
                getProduct(listItemCategory.get(position).getFamily_id());
                mPreviousIndex = position;
                // Rebinding every row repaints the old and the new chip in a single pass.
                notifyDataSetChanged();
            });
            // Only the chip at mPreviousIndex gets the dark text and the round_button_category
            // background; every other chip gets the lighter pair.
            if (mPreviousIndex == position) {
                menuItemHolder.txtCategory.setTextColor(getResources().getColor(R.color.black_23));
                menuItemHolder.txtCategory.setBackground(getResources().getDrawable(R.drawable.round_button_category));
            } else {
                menuItemHolder.txtCategory.setTextColor(getResources().getColor(R.color.black_12));
                menuItemHolder.txtCategory.setBackground(getResources().getDrawable(R.drawable.round_button_category_2));
            }
            previousPosition = position;
        }


        @Override
        public int getItemCount() {
            // An adapter built over a null list reports zero rows instead of failing.
            return listItemCategory != null ? listItemCategory.size() : 0;
        }

        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

            TextView txtCategory;

            public MenuItemViewHolder(View v) {
                super(v);

                txtCategory = v.findViewById(R.id.txtCategory);
            }
        }
    }

    /**
     * Draws the order-state chips with the same row layout as categories. A tap also stores the
     * chosen state id in the activity's state field, so later refreshes keep the filter.
     */
    class RecyclerViewAdapterState extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ListItemState> listItemState;
        int previousPosition = 0;
        Context context;

        public RecyclerViewAdapterState(List<ListItemState> listItemState, Context context) {
            this.listItemState = listItemState;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category, parent, false);
            return new MenuItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
            menuItemHolder.txtCategory.setText(listItemState.get(position).getState());
            // A tap hides the retry and empty boxes, shows the spinner and loads orders for the
            // chip's state id.
            menuItemHolder.txtCategory.setOnClickListener(v -> {
                layCheckOrder.setVisibility(View.GONE);
                layNoDataOrder.setVisibility(View.GONE);
                recyclerViewOrder.setVisibility(View.GONE);
                recyclerViewOrder.setEnabled(false);
                layProOrder.setVisibility(View.VISIBLE);
                getOrderProduct(listItemState.get(position).getState_id());
                mPreviousStateIndex = position;
                // This is the field that onRestart, getCurrentCommandId and the cancel flow pass
                // to getOrderProduct.
                state = listItemState.get(position).getState_id();
                notifyDataSetChanged();
            });
            // The highlight follows mPreviousStateIndex, which starts at 0, so the first chip is
            // highlighted before any tap.
            if (mPreviousStateIndex == position) {
                menuItemHolder.txtCategory.setTextColor(getResources().getColor(R.color.black_23));
                menuItemHolder.txtCategory.setBackground(getResources().getDrawable(R.drawable.round_button_category));
            } else {
                menuItemHolder.txtCategory.setTextColor(getResources().getColor(R.color.black_8));
                menuItemHolder.txtCategory.setBackground(getResources().getDrawable(R.drawable.round_button_category_2));
            }
            previousPosition = position;
        }


        @Override
        public int getItemCount() {
            return listItemState != null ? listItemState.size() : 0;
        }

        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

            TextView txtCategory;

            public MenuItemViewHolder(View v) {
                super(v);

                txtCategory = v.findViewById(R.id.txtCategory);
            }
        }
    }

    /**
     * Draws product cards for both the home grid and the search results, each bound to its own
     * list. A card shows the image, name, commission, formatted price and stock label, and tapping
     * it opens DetailProductActivity with PRODUCT_ID.
     */
    class RecyclerViewAdapterProduct extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ListItemProduct> listItemProduct;
        int previousPosition = 0;
        Context context;

        public RecyclerViewAdapterProduct(List<ListItemProduct> listItemProduct, Context context) {
            this.listItemProduct = listItemProduct;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product82, parent, false);
            return new MenuItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
            // The image is the product's image name plus .png. The progress bar is hidden only
            // once an image is ready. Both callbacks return false, so Glide still handles the
            // result itself and puts the drawable into the view.
            Glide.with(getApplicationContext()).load("https://retail-api.example/Images/" + listItemProduct.get(position).getImage() + ".png")
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            menuItemHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .skipMemoryCache(false)
                    .into(menuItemHolder.imgProduct);

            menuItemHolder.txtProductName.setText(listItemProduct.get(position).getName());
            menuItemHolder.txtCommission.setText(listItemProduct.get(position).getCommission());
            // The price text is parsed as a double and formatted, so 2500 shows as 2,500 followed
            // by the currency string. Text that is not a number makes parseDouble throw while the
            // row is bound.
            menuItemHolder.txtProductPrice.setText(decimalFormat.format(Double.parseDouble(listItemProduct.get(position).getPrice())) + " " + getString(R.string.da));
            // A state_stock of 0 gives the red unavailable label, and any other integer gives the
            // green available label.
            if (Integer.parseInt(listItemProduct.get(position).getState_stock()) == 0) {
                menuItemHolder.txtState.setText(context.getString(R.string.indisponible));
                menuItemHolder.txtState.setTextColor(Color.parseColor("#f7313b"));
            } else {
                menuItemHolder.txtState.setText(context.getString(R.string.disponible));
                menuItemHolder.txtState.setTextColor(Color.parseColor("#2aaf5d"));
            }
            // The product id is looked up from the list at tap time using the position stored when
            // the row was bound.
            menuItemHolder.layProduct.setOnClickListener(v -> {
                Intent intent = new Intent(getApplicationContext(), DetailProductActivity.class);
                intent.putExtra("PRODUCT_ID", listItemProduct.get(position).getProduct_id());
                startActivity(intent);
            });
            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            return listItemProduct != null ? listItemProduct.size() : 0;
        }

        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtProductName, txtProductPrice,txtCommission,txtState;
            PorterShapeImageView imgProduct;
            RelativeLayout layAdd;
            LinearLayout layProduct,layAccess,layNoAccess;
            ProgressBar progressBar;

            public MenuItemViewHolder(View v) {
                super(v);
                progressBar = v.findViewById(R.id.progressBar);
                imgProduct = v.findViewById(R.id.imgProduct);
                txtCommission = v.findViewById(R.id.txtCommission);
                txtProductName = v.findViewById(R.id.txtProductName);
                txtProductPrice = v.findViewById(R.id.txtProductPrice);
                txtState = v.findViewById(R.id.txtState);
                layAdd = v.findViewById(R.id.layAdd);
                layProduct = v.findViewById(R.id.layProduct);
                layAccess = v.findViewById(R.id.layAccess);
                layNoAccess = v.findViewById(R.id.layNoAccess);
            }
        }
    }

    /**
     * Draws one card per order: number, client, phone, address, date, commission, comment and
     * state. A cancel icon appears only on orders that are waiting. Each card can also copy an
     * order link or open the order's lines in a bottom sheet.
     */
    class RecyclerViewAdapterOrder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ListItemOrder> listItemOrder;
        int previousPosition = 0;
        Context context;

        public RecyclerViewAdapterOrder(List<ListItemOrder> listItemOrder, Context context) {
            this.listItemOrder = listItemOrder;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order, parent, false);
            return new MenuItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;

            // The displayed order number is the command id multiplied by 2513
            menuItemHolder.txtOrderId.setText(getString(R.string.nbrOrder) + " " + listItemOrder.get(position).getCommand_id() * 2513);
            // Client and order fields come straight from the parsed order; nothing here is fetched
            // again.
            menuItemHolder.txtClientName.setText(listItemOrder.get(position).getClient_name());
            // The mobile is stored as an int, so it never keeps a leading zero. The prefix and a 0
            // are added in front, so 123456789 shows as (+213)0123456789.
            menuItemHolder.txtClientMobile.setText("(+213)0" + listItemOrder.get(position).getClient_mobile());
            // The text is wilaya/commune, a space, then the address with every occurrence of the
            // text null removed. A missing address therefore leaves just the wilaya/commune part.
            menuItemHolder.txtClientAddress.setText(listItemOrder.get(position).getClient_wilaya() + "/" + listItemOrder.get(position).getClient_commune() + " " + listItemOrder.get(position).getClient_address().replaceAll("null", ""));
            menuItemHolder.txtDate.setText(listItemOrder.get(position).getCreated_at());
            // Dropping ".0" shows whole commissions without decimals, so 150.0 shows as 150.
            menuItemHolder.txtCommission.setText(String.valueOf(listItemOrder.get(position).getClient_commission()).replace(".0", ""));
            // A comment equal to the text NULL, in any case, shows as "/".
            if (listItemOrder.get(position).getComment().equalsIgnoreCase("NULL")) {
                menuItemHolder.txtComment.setText("/");
            } else {
                menuItemHolder.txtComment.setText(listItemOrder.get(position).getComment());
            }
            // Only orders in state 1 can be cancelled from here. The icon's visibility is set on
            // every bind, so recycled rows never keep a stale icon.
            if (listItemOrder.get(position).getState() == 1) {
                menuItemHolder.imgClose.setVisibility(View.VISIBLE);
            } else {
                menuItemHolder.imgClose.setVisibility(View.GONE);
            }
            // The confirm button shows the progress dialog, checks connectivity, and posts STATE
            // -1 for this command. A SUCCESS reply reloads the orders with the current filter;
            // FAILURE and any other reply each give their own toast.
            menuItemHolder.imgClose.setOnClickListener(v -> {
                AlertDialog.Builder alert = new AlertDialog.Builder(DashboardActivity.this);
                alert.setTitle(getString(R.string.cancel));
                alert.setMessage(getString(R.string.would_you_like_to_cancel_the_order));
                alert.setCancelable(true);
                alert.setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                    // The dialog opens before the connectivity check, so the offline branch has to
                    // dismiss it straight away.
                    progressDialog.show();
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (!connecting) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                    } else {
                        StringRequest request = new StringRequest(Request.Method.POST, "https://retail-api.example/index.php/Api/stateCommand", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The reply is trimmed and compared ignoring case against SUCCESS
                                // and then FAILURE; anything else counts as unexpected.
                                if (response.trim().equalsIgnoreCase("SUCCESS")) {
                                    progressDialog.dismiss();
                                    getOrderProduct(state);
                                    Toast.makeText(getApplicationContext(), getString(R.string.sent_successfully), Toast.LENGTH_LONG).show();
                                } else if (response.trim().equalsIgnoreCase("FAILURE")) {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), getString(R.string.no_change_has_been_made), Toast.LENGTH_LONG).show();
                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network error dismisses the dialog and leaves the order list
                                // as it was.
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                            }
                        }) {
                            @Nullable
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> param = new HashMap<>();
                                param.put("COMMAND_ID", "" + listItemOrder.get(position).getCommand_id());
                                // -1 is the state this app sends for a cancellation; the labels
                                // below show -1 as cancelled by the seller.
                                param.put("STATE", "" + -1);
                                return param;
                            }
                        };

                        RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                        // The default timeout is kept and the retry count is set to -1, so Volley
                        // makes no second attempt. A slow server produces one error toast instead
                        // of a repeated cancel post.
                        request.setRetryPolicy(new DefaultRetryPolicy(
                                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1
                                , 1f
                        ));
                        queue.add(request);
                    }
                });
                alert.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                alert.create().show();
            });
            // Each state value from 0 and -1 to 4 picks its own label and colour. For any other
            // value, the recycled row keeps the label it showed last.
            if (listItemOrder.get(position).getState() == 0) {
                menuItemHolder.txtOrderState.setText(getString(R.string.declin));
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#f7313b"));
            } else if (listItemOrder.get(position).getState() == -1) {
                menuItemHolder.txtOrderState.setText(getString(R.string.cancel) + " par vendeur");
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#f7313b"));
            } else if (listItemOrder.get(position).getState() == -2) {
                menuItemHolder.txtOrderState.setText(getString(R.string.cancel) + " par admin");
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#f7313b"));
            } else if (listItemOrder.get(position).getState() == 1) {
                menuItemHolder.txtOrderState.setText(getString(R.string.waiting));
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#FCB532"));
            } else if (listItemOrder.get(position).getState() == 2) {
                menuItemHolder.txtOrderState.setText(getString(R.string.confirme));
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#1877f2"));
            } else if (listItemOrder.get(position).getState() == 3) {
                menuItemHolder.txtOrderState.setText(getString(R.string.inDelivery));
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#007BBA"));
            } else if (listItemOrder.get(position).getState() == 4) {
                menuItemHolder.txtOrderState.setText(getString(R.string.delivered));
                menuItemHolder.txtOrderState.setTextColor(Color.parseColor("#2AAF5D"));
            }
            // The copied link ends with the same multiplied number the row shows; command id 4
            // gives 10052.
            menuItemHolder.txtCopy.setOnClickListener(v -> {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText("Lien de commande", "https://retail-api.example/index.php/Api/order/" + listItemOrder.get(position).getCommand_id() * 2513));
                Toast.makeText(getApplicationContext(), getString(R.string.copyMess), Toast.LENGTH_SHORT).show();
            });
            menuItemHolder.txtOpenOrder.setOnClickListener(v -> {
                // Each tap builds a new bottom sheet with its own list and adapter, so no line
                // items carry over between orders. The lines are fetched by COMMAND_ID, and the
                // order total is filled from the row before the reply arrives.
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(DashboardActivity.this);
                bottomSheetDialog.setContentView(R.layout.dialog_command);
                // Disabling the order list while the sheet is open stops it taking input. The next
                // successful getOrderProduct turns it back on.
                recyclerViewOrder.setEnabled(false);
                bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                // design_bottom_sheet is the Material library's container inside
                // BottomSheetDialog. Setting its state to expanded opens the sheet fully instead
                // of at its peek height.
                BottomSheetBehavior.from(bottomSheetDialog.findViewById(R.id.design_bottom_sheet))
                        .setState(BottomSheetBehavior.STATE_EXPANDED);

                RelativeLayout layProCommand = bottomSheetDialog.findViewById(R.id.layProCommand);
                TextView txtTotal = bottomSheetDialog.findViewById(R.id.txtTotal);
                RecyclerView recyclerViewCommand = bottomSheetDialog.findViewById(R.id.recyclerViewCommand);

                recyclerViewCommand.setHasFixedSize(true);
                recyclerViewCommand.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));

                // The list is local to this tap. The listener below fills it and notifies the
                // sheet's own adapter.
                List<ListItemListCommand> listItemListCommand=new ArrayList<>();

                RecyclerViewAdapterListCommand recyclerViewAdapterListCommand = new RecyclerViewAdapterListCommand(listItemListCommand, DashboardActivity.this);
                recyclerViewCommand.setAdapter(recyclerViewAdapterListCommand);

                // The connectivity value is refreshed but not checked; the request below is sent
                // either way, and its error listener handles failure.
                connecting = checkInternetConnection.isConnectingToInternet();

                Response.Listener<String> listener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any reply hides the sheet's spinner and shows the list, even one that
                        // then fails to parse.
                        layProCommand.setVisibility(View.GONE);
                        recyclerViewCommand.setVisibility(View.VISIBLE);
                        recyclerViewCommand.setEnabled(true);
                        listItemListCommand.clear();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject paramObject = jsonArray.getJSONObject(0);
                            JSONArray resultArray = paramObject.getJSONArray("all_data");
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject mainObject = resultArray.getJSONObject(i);
                                int cart_id = mainObject.getInt("cart_id");
                                int command_id = mainObject.getInt("command_id");
                                int client_id = mainObject.getInt("client_id");
                                int product_id = mainObject.getInt("product_id");
                                int family_id = mainObject.getInt("family_id");
                                String marker_id = mainObject.getString("marker_id");
                                String name = mainObject.getString("name");
                                String reference = mainObject.getString("reference");
                                String marker = mainObject.getString("marker");
                                String family = mainObject.getString("family");
                                String detail = mainObject.getString("detail");
                                String price = mainObject.getString("price");
                                String image = mainObject.getString("image");
                                String state_stock = mainObject.getString("state_stock");
                                int quantity = mainObject.getInt("quantity");
                                // price_total is read as a boxed Double and passed unchanged to
                                // the line item.
                                Double price_total = mainObject.getDouble("price_total");
                                String updated_at = mainObject.getString("updated_at");
                                String created_at = mainObject.getString("created_at");
                                double sub_commission = mainObject.getDouble("sub_commission");
                                listItemListCommand.add(new ListItemListCommand(cart_id, command_id, client_id, product_id, family_id, marker_id, name, reference, marker, family, detail, price, image, state_stock, quantity, price_total, updated_at, created_at,sub_commission));
                            }
                            recyclerViewAdapterListCommand.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any error shows the no-internet toast, and the sheet stays open with its
                        // spinner.
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                };

                StringRequest request = new StringRequest(Request.Method.POST, "https://retail-api.example/index.php/Api/selectListCommand", listener, errorListener) {
                    @Nullable
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> param = new HashMap<>();
                        // The command id comes from this row's order, looked up when Volley builds
                        // the request body.
                        param.put("COMMAND_ID", "" + listItemOrder.get(position).getCommand_id());
                        return param;
                    }
                };

                RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                queue.add(request);
                // The total string is parsed and formatted, so 12500 shows as 12,500 followed by
                // the currency string.
                txtTotal.setText(getString(R.string.commandTotal) + " : " + decimalFormat.format(Double.parseDouble(listItemOrder.get(position).getTotal())) + " " + getString(R.string.da));

                // The sheet is shown after the request is queued; the lines appear in it when the
                // reply arrives.
                bottomSheetDialog.show();
            });
            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            return listItemOrder != null ? listItemOrder.size() : 0;
        }

        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtClientName, txtOrderId,txtCopy, txtClientMobile, txtClientAddress,txtOrderState,txtCommission,txtComment,txtDate,txtOpenOrder;
            LinearLayout layOrder;
            ImageView imgClose;

            public MenuItemViewHolder(View v) {
                super(v);
                imgClose = v.findViewById(R.id.imgClose);
                txtClientName = v.findViewById(R.id.txtClientName);
                txtOrderId = v.findViewById(R.id.txtOrderId);
                txtCopy = v.findViewById(R.id.txtCopy);
                txtClientMobile = v.findViewById(R.id.txtClientMobile);
                txtClientAddress = v.findViewById(R.id.txtClientAddress);
                txtOrderState = v.findViewById(R.id.txtOrderState);
                txtCommission = v.findViewById(R.id.txtCommission);
                txtComment = v.findViewById(R.id.txtComment);
                txtDate = v.findViewById(R.id.txtDate);
                txtOpenOrder = v.findViewById(R.id.txtOpenOrder);
                layOrder = v.findViewById(R.id.layOrder);
            }
        }
    }

    /**
     * Draws the lines of one order inside the bottom sheet: image, name, quantity, line total,
     * optional commission and reference. Tapping either product area opens its details.
     */
    class RecyclerViewAdapterListCommand extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ListItemListCommand> listItemListCommand;
        int previousPosition = 0;
        Context context;

        public RecyclerViewAdapterListCommand(List<ListItemListCommand> listItemListCommand, Context context) {
            this.listItemListCommand = listItemListCommand;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_command, parent, false);
            return new MenuItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
            // Uses the same image loading as the product cards: the progress bar is hidden only
            // once the image is ready.
            Glide.with(getApplicationContext()).load("https://retail-api.example/Images/" + listItemListCommand.get(position).getImage() + ".png")
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            menuItemHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .skipMemoryCache(false)
                    .into(menuItemHolder.imgProduct);

            menuItemHolder.txtProductName.setText(listItemListCommand.get(position).getName());
            // Quantity is shown after a fixed prefix, so a quantity of 3 shows as Qté.3.
            menuItemHolder.txtCon.setText("Qté." + listItemListCommand.get(position).getQuantity());
            // The line total uses the shared formatter with no currency suffix, so 3000.0 shows as
            // 3,000.
            menuItemHolder.txtProductPrice.setText(decimalFormat.format(listItemListCommand.get(position).getPrice_total()) + "");
            // A sub_commission of exactly 0.0 hides the commission row. Any other value is shown
            // through Double.toString, so 150.0 shows as 150.0.
            if (listItemListCommand.get(position).getSub_commission()==0.0){
                menuItemHolder.layCommission.setVisibility(View.GONE);
            } else {
                menuItemHolder.layCommission.setVisibility(View.VISIBLE);
                menuItemHolder.txtCommission.setText(listItemListCommand.get(position).getSub_commission()+ "");
            }

            // A reference equal to the text NULL, in any case, hides the reference. Otherwise it
            // appears after a Réf.: prefix.
            if (listItemListCommand.get(position).getReference().equalsIgnoreCase("NULL")) {
                menuItemHolder.txtReference.setVisibility(View.GONE);
            } else {
                menuItemHolder.txtReference.setVisibility(View.VISIBLE);
                menuItemHolder.txtReference.setText("Réf.:" + listItemListCommand.get(position).getReference());
            }
            // Both product areas open the same DetailProductActivity with this line's product id.
            menuItemHolder.layProduct1.setOnClickListener(v -> {
                Intent intent = new Intent(getApplicationContext(), DetailProductActivity.class);
                intent.putExtra("PRODUCT_ID", listItemListCommand.get(position).getProduct_id());
                startActivity(intent);
            });

            menuItemHolder.layProduct2.setOnClickListener(v -> {
                Intent intent = new Intent(getApplicationContext(), DetailProductActivity.class);
                intent.putExtra("PRODUCT_ID", listItemListCommand.get(position).getProduct_id());
                startActivity(intent);
            });
            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            return listItemListCommand != null ? listItemListCommand.size() : 0;
        }

        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtProductName, txtProductPrice, txtReference, txtCon,txtCommission;
            ImageView imgProduct;
            RelativeLayout layAdd, layProduct1;
            LinearLayout layProduct2;
            ProgressBar progressBar;
            LinearLayout layCommission;

            public MenuItemViewHolder(View v) {
                super(v);
                imgProduct = v.findViewById(R.id.imgProduct);
                txtProductName = v.findViewById(R.id.txtProductName);
                txtProductPrice = v.findViewById(R.id.txtProductPrice);
                txtReference = v.findViewById(R.id.txtReference);
                txtCon = v.findViewById(R.id.txtCon);
                txtCommission = v.findViewById(R.id.txtCommission);
                layAdd = v.findViewById(R.id.layAdd);
                layProduct1 = v.findViewById(R.id.layProduct1);
                layProduct2 = v.findViewById(R.id.layProduct2);
                layCommission = v.findViewById(R.id.layCommission);
                progressBar = v.findViewById(R.id.progressBar);
            }
        }
    }

    /**
     * Runs a search or a sort against the given endpoint and shows the results on the search page.
     * A row is kept only when pd is 0, its level equals the stored CL_LEVEL, and visibility is 1.
     * When nothing survives that filter, the empty box appears.
     */
    void getListProduct(String url, String key) {
        recyclerViewAdapterSearch = new RecyclerViewAdapterProduct(listItemSearch, DashboardActivity.this);
        recyclerViewSearch.setAdapter(recyclerViewAdapterSearch);
        connecting = checkInternetConnection.isConnectingToInternet();

        // When offline, the retry handler repeats the same url and key.
        if (!connecting){
            layProSearch.setVisibility(View.GONE);
            layNoDataSearch.setVisibility(View.GONE);
            layStateSearch.setVisibility(View.GONE);
            layCheckSearch.setVisibility(View.VISIBLE);
            recyclerViewSearch.setVisibility(View.GONE);
            recyclerViewSearch.setEnabled(false);
            txtCheckSearch.setOnClickListener(v -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting) {
                    layCheckSearch.setVisibility(View.GONE);
                    layNoDataSearch.setVisibility(View.GONE);
                    layStateSearch.setVisibility(View.GONE);
                    recyclerViewSearch.setVisibility(View.GONE);
                    layProSearch.setVisibility(View.VISIBLE);
                    getListProduct(url,key);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            StringRequest request = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // A no_data reply shows the empty box, and layStateSearch stays hidden from
                    // then on.
                    if (response.trim().equalsIgnoreCase("no_data")) {
                        layProSearch.setVisibility(View.GONE);
                        layCheckSearch.setVisibility(View.GONE);
                        layStateSearch.setVisibility(View.GONE);
                        recyclerViewSearch.setVisibility(View.GONE);
                        recyclerViewSearch.setEnabled(false);
                        layNoDataSearch.setVisibility(View.VISIBLE);
                    } else {
                        // The results list is shown before parsing. The size check below switches
                        // to the empty box when filtering removes every row.
                        layProSearch.setVisibility(View.GONE);
                        layCheckSearch.setVisibility(View.GONE);
                        layNoDataSearch.setVisibility(View.GONE);
                        layStateSearch.setVisibility(View.GONE);
                        recyclerViewSearch.setVisibility(View.VISIBLE);
                        recyclerViewSearch.setEnabled(true);
                        // The search list is cleared only once rows arrive, so earlier results
                        // stay in memory until then.
                        listItemSearch.clear();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject paramObject = jsonArray.getJSONObject(0);
                            JSONArray resultArray = paramObject.getJSONArray("all_data");
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject mainObject = resultArray.getJSONObject(i);
                                int family_id = mainObject.getInt("family_id");
                                int marker_id = mainObject.getInt("marker_id");
                                int product_id = mainObject.getInt("product_id");
                                String sub_product_id = mainObject.getString("sub_product_id");
                                String name = mainObject.getString("name");
                                String reference = mainObject.getString("reference");
                                String marker = mainObject.getString("marker");
                                String family = mainObject.getString("family");
                                String priceTxt = mainObject.getString("price");
                                String image = mainObject.getString("image");
                                mainObject.getString("image_1");
                                mainObject.getString("image_2");
                                mainObject.getString("image_3");
                                String detail = mainObject.getString("detail");
                                String detail_1 = mainObject.getString("detail_1");
                                String detail_2 = mainObject.getString("detail_2");
                                String detail_3 = mainObject.getString("detail_3");
                                String commission = mainObject.getString("commission");
                                String delivery_1 = mainObject.getString("delivery_1");
                                String delivery_2 = mainObject.getString("delivery_2");
                                String fb = mainObject.getString("fb_link");
                                String state_stock = mainObject.getString("state_stock");
                                int nbr_sub = mainObject.getInt("nbr_sub_product");
                                String updated_at = mainObject.getString("updated_at");
                                String created_at = mainObject.getString("created_at");
                                // pd, level and visibility are read only to decide whether the row
                                // is kept.
                                int pd = mainObject.getInt("pd");
                                int level = mainObject.getInt("level");
                                int visibility = mainObject.getInt("visibility");

                                // A row with pd 0, level 2 and visibility 1 appears only for a
                                // client whose stored CL_LEVEL is 2. Rows for any other level are
                                // dropped on the device even though the server sent them.
                                if (pd == 0) {
                                    if (level==sharedPreferences.getInt("CL_LEVEL",1)) {
                                        if (visibility==1) {
                                            listItemSearch.add(new ListItemProduct(product_id, family_id, marker_id, nbr_sub, sub_product_id, name, reference, marker, family, detail, detail_1, detail_2, detail_3, priceTxt, commission, delivery_1, delivery_2, fb, image, state_stock,updated_at, created_at));
                                        }
                                    }
                                }
                            }
                            // The adapter is notified before the emptiness check, so the grid is
                            // redrawn even when it ends up hidden.
                            recyclerViewAdapterSearch.notifyDataSetChanged();
                            // Every row was filtered out, so the empty box replaces the visible
                            // but empty grid.
                            if (listItemSearch.size() == 0) {
                                layProSearch.setVisibility(View.GONE);
                                layCheckSearch.setVisibility(View.GONE);
                                layStateSearch.setVisibility(View.GONE);
                                recyclerViewSearch.setVisibility(View.GONE);
                                recyclerViewSearch.setEnabled(false);
                                layNoDataSearch.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A request error shows the search page's retry box. Tapping it repeats the
                    // same query or sort.
                    layProSearch.setVisibility(View.GONE);
                    layCheckSearch.setVisibility(View.VISIBLE);
                    layNoDataSearch.setVisibility(View.GONE);
                    layStateSearch.setVisibility(View.GONE);
                    recyclerViewSearch.setVisibility(View.GONE);
                    recyclerViewSearch.setEnabled(false);
                    txtCheckSearch.setOnClickListener(v -> {
                        connecting = checkInternetConnection.isConnectingToInternet();
                        if (connecting) {
                            layCheckSearch.setVisibility(View.GONE);
                            layNoDataSearch.setVisibility(View.GONE);
                            layStateSearch.setVisibility(View.GONE);
                            recyclerViewSearch.setVisibility(View.GONE);
                            layProSearch.setVisibility(View.VISIBLE);
                            getListProduct(url,key);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }) {
                @Nullable
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> param = new HashMap<>();
                    // A null key, as sort passes, is sent as the text null.
                    param.put("KEY", "" + key);
                    // The server receives the same level that the filter above compares against.
                    param.put("CL_LEVEL", "" + sharedPreferences.getInt("CL_LEVEL",1));
                    return param;
                }
            };

            RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            queue.add(request);
        }
    }

    /**
     * Asks the server whether this build's version is current. A reply of false, trimmed and in
     * any case, opens an update dialog that cannot be cancelled; any other reply or an error does
     * nothing. It only runs when connected.
     */
    public void checkNewVersion() {
        connecting = checkInternetConnection.isConnectingToInternet();
        if (connecting) {
            StringRequest request = new StringRequest(Request.Method.POST, "https://retail-api.example/index.php/Api/checkNewVersion", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Only this exact reply prompts an update.
                    if (response.trim().equalsIgnoreCase("false")) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DashboardActivity.this);
                        alertDialog.setTitle(getString(R.string.update));
                        alertDialog.setMessage(getString(R.string.update_text));
                        alertDialog.setCancelable(false);

                        // The only button opens this app's store listing.
                        alertDialog.setPositiveButton(getString(R.string.update_continue), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                startActivity(i);
                            }
                        });

                        AlertDialog alert = alertDialog.create();
                        try {
                            alert.show();
                        } catch (WindowManager.BadTokenException e) {
                            Toast.makeText(getApplicationContext(), getString(R.string.update_text), Toast.LENGTH_LONG).show();
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                            startActivity(i);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Errors are ignored, so a failed check never blocks the app.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }) {
                @Nullable
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> param = new HashMap<>();
                    // The version is sent as a fixed string from this code, not read from the
                    // package.
                    param.put("VERSION", "1.8");
                    return param;
                }
            };

            RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            queue.add(request);
        }
    }

    /////////////////Notification
    private void changeStateCommand(){
        // Fetches every notification for CLIENT_ID. For each one not in state -1 or -2 whose
        // state_4 is 1 and st is 4, it shows a delivered-order dialog with the commission credit
        // and reports state 5 for that notification. Several matching rows open several stacked
        // dialogs.
        StringRequest request = new StringRequest(Request.Method.POST, "https://retail-api.example/index.php/Api/selectAllNotification", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A no_data reply, trimmed and in any case, skips everything.
                if (!response.trim().equalsIgnoreCase("no_data")){
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject paramObject = jsonArray.getJSONObject(0);
                        JSONArray resultArray = paramObject.getJSONArray("all_data");
                        int notification_id;
                        int state,state_4,st;
                        String client_commission="";
                        // The loop variables are reused for each row, and each dialog's text is
                        // set from the current row before the next one is read.
                        for (int i = 0; i < resultArray.length(); i++){
                            JSONObject mainObject = resultArray.getJSONObject(i);
                            notification_id = mainObject.getInt("notification_id");
                            state_4 = mainObject.getInt("state_4");
                            st =mainObject.getInt("st");
                            state =mainObject.getInt("state");
                            client_commission = mainObject.getString("client_commission");
                            // Notifications in state -1 or -2 are skipped on purpose, and only the
                            // else branch does any work.
                            if (state==-1 || state==-2){
                            }else {
                                if (state_4 == 1) {
                                    if (st==4) {
                                        /////////////////////Delivered order notification
                                        Dialog dialog = new Dialog(DashboardActivity.this, R.style.dailog);
                                        // Each matching row gets its own dialog, which the user
                                        // can cancel by tapping outside it.
                                        dialog.setContentView(R.layout.dialog_send_commend);
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                        dialog.setCancelable(true);
                                        dialog.setCanceledOnTouchOutside(true);
                                        TextView txtContant = dialog.findViewById(R.id.txtContant);
                                        TextView txt = dialog.findViewById(R.id.txt);
                                        TextView txtCredit = dialog.findViewById(R.id.txtCredit);
                                        ImageView img = dialog.findViewById(R.id.img);
                                        // The commission appears as sent by the server, with a
                                        // plus sign and a fixed word around it.
                                        txtCredit.setText(" + " + client_commission + " رصيد ");
                                        txtCredit.setVisibility(View.VISIBLE);
                                        txt.setText(getString(R.string.congratulations));
                                        img.setImageDrawable(getResources().getDrawable(R.drawable.ic_purse));
                                        txtContant.setText("تم تسليم طلبك بنجاح");

                                        Button btnSend = dialog.findViewById(R.id.btnSend);
                                        btnSend.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The button only closes the dialog; reporting the
                                                // notification has already happened below.
                                                dialog.cancel();
                                            }
                                        });
                                        dialog.show();

                                        // State 5 is reported as soon as the dialog is shown, not
                                        // when the user closes it.
                                        updateStateNotification(notification_id,5);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID",0));
                return param;
            }
        };

        RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(request);
    }

    /**
     * Posts NOTIFICATION_ID and STATE to the server and ignores both the reply and any error.
     */
    private void updateStateNotification(int notification_id,int state){
        StringRequest request = new StringRequest(Request.Method.POST, "https://retail-api.example/index.php/Api/updateStateNotification", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("NOTIFICATION_ID", ""+ notification_id);
                param.put("STATE", "" + state);
                return param;
            }
        };

        RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(request);
    }

    /**
     * Sets the cart badge to the total quantity across the cart rows for the stored client and
     * LAST_COMMAND_ID. Rows with quantities 2 and 3 give 5. A no_data reply or an error sets it to
     * 0.
     */
    void getCountInCart(){
        // The counter is reset when the call is made, before the request goes out. Two calls in
        // quick succession both add onto the same field.
        nbrProductInCart = 0;
        StringRequest request = new StringRequest(Request.Method.POST, "https://retail-api.example/index.php/Api/selectCart", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.trim().equalsIgnoreCase("no_data")) {
                    txtConCart.setText("0");
                } else {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject paramObject = jsonArray.getJSONObject(0);
                        JSONArray resultArray = paramObject.getJSONArray("all_data");
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject mainObject = resultArray.getJSONObject(i);
                            int quantity = mainObject.getInt("quantity");
                            // Quantities are added together rather than counting rows, so a single
                            // row with quantity 4 shows 4.
                            nbrProductInCart = nbrProductInCart + quantity;
                        }
                        // The final number is written at once and then replaced frame by frame as
                        // the animator counts up from 0 to it.
                        txtConCart.setText("" + nbrProductInCart);
                        animator.setObjectValues(0, nbrProductInCart);
                        animator.removeAllUpdateListeners();
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                txtConCart.setText(animation.getAnimatedValue()+"");
                            }
                        });
                        animator.setDuration(1000);
                        animator.start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any request error sets the badge to 0.
                txtConCart.setText("0");
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID",0));
                // LAST_COMMAND_ID is the value stored by getCurrentCommandId, or 0 when it has
                // never run.
                param.put("COMMAND_ID", "" + sharedPreferences.getInt("LAST_COMMAND_ID",0));
                return param;
            }
        };

        RequestQueue queue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(request);
    }

}
