/*
 * Shows one product's detail screen and lets the client add the product, or one of its
 * sub-products, to the current command. Loading is a chain of Volley POST requests that starts in
 * onCreate. The current command id is fetched and saved to shared preferences, then the
 * sub-product list is loaded, then the product itself, its view record and the quantity already in
 * the cart. The product response fills listItemMedia, which the image pager, its dots and the
 * download action all read. Shared preferences carry CLIENT_ID and LAST_COMMAND_ID into the cart,
 * quantity, view and total requests. Two inner adapters draw the media pager and the sub-product
 * grid, and a tap in the grid sets selectedProductId, the id the cart insert sends.
 */
package com.cyvelio;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ablanco.zoomy.Zoomy;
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
import com.cyvelio.Listitem.ListItemMedia;
import com.cyvelio.Listitem.ListItemProduct;
import com.cyvelio.Service.SingletonRequestQueue;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are shared state written by network callbacks on the main thread. The product
 * response stores the name, price, stock and link strings that click handlers read later, so those
 * handlers depend on that response having arrived.
 */
public class DetailProductActivity extends AppCompatActivity {

    LinearLayout layMarker;
    RelativeLayout layPro;
    RelativeLayout layDownload;
    TextView txtProductName;
    /**
     * Id of the product this screen was opened for. The product, image, sub-product, view and
     * quantity requests are all keyed by it.
     */
    int productId;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    TextView txtProductReference;
    TextView txtProductMarker;
    TextView txtProductState;
    TextView txtProductPriceMain;
    LinearLayout layProduct;
    LinearLayout layAttachment;
    LinearLayout dotsLayout;
    TextView txtSubProduct;
    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerViewProduct;
    RecyclerViewAdapterSubProduct recyclerViewAdapterSubProduct;
    /**
     * One TextView per media entry. addBottomDots rebuilds the array each time the page changes.
     */
    TextView[] dots;
    MediaController mediaController;
    YouTubePlayerView youTubePlayerView;
    TextView txtDa;
    TextView txtDa2;
    TextView txtBalance;
    /**
     * Replaced by a new dialog on each add-to-cart tap. The response handlers dismiss whichever
     * instance the field holds at that moment.
     */
    ProgressDialog progressDialog;
    GridLayoutManager gridLayoutManagerProduct;
    /**
     * Product id sent by the cart insert. It starts equal to productId and changes when a
     * sub-product row is tapped, which is how the add button tells that an option was chosen.
     */
    int selectedProductId = 0;
    /**
     * Sub-product rows, shared by reference with the grid adapter. Clearing and refilling this
     * list and then calling notifyDataSetChanged updates the grid without a new adapter.
     */
    List<ListItemProduct> listItemProduct = new ArrayList<>();
    EditText editCon;
    ImageView imgAdd, imgMinus, imgFacebook;
    /**
     * Groups thousands and keeps at most two decimals, using the default locale's symbols. In an
     * English locale 3600 shows as 3,600 and 1234.567 as 1,234.57.
     */
    DecimalFormat decimalFormat = new DecimalFormat("#,###.##");
    TextView txtInfo, txtCommission, txtAbout;
    /**
     * 0 while the add button inserts into the cart. It becomes 1 once a product without
     * sub-products has been added, and from then on the button only opens the cart.
     */
    int type = 0;
    LinearLayout layReview, layInfo;
    TextView txtSoldWithProduct;
    TextView txtProductSoldWithProduct;
    TextView txtMainCharacteristics;
    TextView txtProductMainCharacteristics;
    TextView txtTechnicalDescription;
    TextView txtProductTechnicalDescription;
    TextView txtMarker;
    TextView txtProductDetail;
    String state_stock;
    String yt_link;
    String dw_link;
    /**
     * Unit price as the server sent it, kept as text. Every quantity change parses it again to
     * compute the line price.
     */
    String priceCC;
    Button btnAddToCard;
    String name;
    /**
     * Single animator reused by Sum for the balance count-up. Each run replaces its update
     * listener.
     */
    ValueAnimator animator;
    String reference;
    String marker;
    String detail;
    String family;
    String detail_1;
    String detail_2;
    String detail_3;
    String price;
    String image;
    String image_1;
    String image_2;
    String image_3;
    String commission;
    String document;
    CheckInternetConnection checkInternetConnection;
    Boolean connecting;
    /**
     * Sub-product count from the product response. Above 0, the add button requires a grid
     * selection and stays in add mode after a successful insert.
     */
    int nbr_sub_product;
    String fb_link;
    /**
     * max is the highest quantity the plus button allows: the stock, capped at 10.
     */
    int max, min;
    /**
     * Media entries for the pager and for downloads. Type 0 entries are image links and type 1 is
     * the dw_link entry. The pager adapter receives this same list object.
     */
    List<ListItemMedia> listItemMedia = new ArrayList<>();
    ViewPager viewPager;
    MyViewPagerAdapter myViewPagerAdapter;
    /**
     * select turns true on the first grid tap and stays true. mPreviousIndex is the tapped row,
     * which is drawn with the selected background.
     */
    boolean select = false;
    /**
     * Running total of sub-product name lengths. getSubProduct divides it by the row count to pick
     * the grid's column count.
     */
    int countModel = 0;
    int mPreviousIndex = 0;
    /**
     * Redraws the dots so the dot for the newly selected page is highlighted. Scroll and
     * scroll-state events are ignored.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces left-to-right layout whatever the device language, so the screen keeps one
        // arrangement.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_detail_product);

        // Locks the screen to portrait, so a rotation cannot recreate the activity and restart the
        // whole request chain.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
/********** Data Saved **********/
        sharedPreferences = getSharedPreferences("DataSaved", Context.MODE_PRIVATE);
        // One editor is kept for the activity, and getCurrentCommandId writes the command id
        // through it.
        editor = sharedPreferences.edit();

        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        connecting = checkInternetConnection.isConnectingToInternet();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Bundle.getInt returns 0 when the key is absent, so a missing id reaches the server as 0.
        productId = bundle.getInt("PRODUCT_ID");
        // Until a sub-product is chosen, the cart insert would use the main product's id.
        selectedProductId = productId;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.response));
        progressDialog.setTitle(getString(R.string.in_progress));
        progressDialog.setCancelable(false);
        recyclerViewProduct = findViewById(R.id.recyclerViewProduct);
        // Fixed size tells RecyclerView that adapter changes do not alter its own bounds, so it
        // can skip measuring itself again.
        recyclerViewProduct.setHasFixedSize(true);
        txtProductName = findViewById(R.id.txtProductName);
        txtProductReference = findViewById(R.id.txtProductReference);
        txtProductMarker = findViewById(R.id.txtProductMarker);
        txtProductPriceMain = findViewById(R.id.txtProductPriceMain);
        txtMarker = findViewById(R.id.txtMarker);
        txtProductDetail = findViewById(R.id.txtProductDetail);
        txtAbout = findViewById(R.id.txtAbout);
        txtSoldWithProduct = findViewById(R.id.txtSoldWithProduct);
        txtProductSoldWithProduct = findViewById(R.id.txtProductSoldWithProduct);
        txtMainCharacteristics = findViewById(R.id.txtMainCharacteristics);
        txtProductMainCharacteristics = findViewById(R.id.txtProductMainCharacteristics);
        txtTechnicalDescription = findViewById(R.id.txtTechnicalDescription);
        txtProductTechnicalDescription = findViewById(R.id.txtProductTechnicalDescription);
        txtProductState = findViewById(R.id.txtProductState);
        txtSubProduct = findViewById(R.id.txtSubProduct);
        txtDa = findViewById(R.id.txtDa);
        txtInfo = findViewById(R.id.txtInfo);
        txtCommission = findViewById(R.id.txtCommission);
        txtBalance = findViewById(R.id.txtBalance);
        txtDa2 = findViewById(R.id.txtDa2);
        mediaController = new MediaController(this);
        btnAddToCard = findViewById(R.id.btnAddToCard);
        layPro = findViewById(R.id.layPro);
        layDownload = findViewById(R.id.layDownload);
        layProduct = findViewById(R.id.layProduct);
        layAttachment = findViewById(R.id.layAttachment);
        layInfo = findViewById(R.id.layInfo);
        layReview = findViewById(R.id.layReview);
        layMarker = findViewById(R.id.layMarker);
        imgAdd = findViewById(R.id.imgAdd);
        imgMinus = findViewById(R.id.imgMinus);
        imgFacebook = findViewById(R.id.imgFacebook);
        editCon = findViewById(R.id.editCon);
        viewPager = findViewById(R.id.view_pager);
        // The adapter holds the same list object as listItemMedia. Entries that getProduct and
        // getImage append later therefore reach the pager without a new adapter.
        myViewPagerAdapter = new MyViewPagerAdapter(getApplicationContext(), listItemMedia);
        dotsLayout = findViewById(R.id.layoutDots);
        getCurrentCommandId();
        // Runs at the same time as the command id request. The balance shown first therefore uses
        // the command id saved earlier, or 0 when none was saved.
        Sum(sharedPreferences.getInt("LAST_COMMAND_ID", 0));
        animator = new ValueAnimator();
        youTubePlayerView = findViewById(R.id.youtube_player_view);
        // As a lifecycle observer, the player reacts to the activity's lifecycle events without
        // calls from this activity's lifecycle methods.
        getLifecycle().addObserver(youTubePlayerView);

        layDownload.setOnClickListener(view -> {
            // Runtime storage permissions exist from API 23, so only there does the download go
            // through setPermission. Older versions download straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setPermission(1);
            } else {
                // Every media entry is queued according to its type, image entries and the dw_link
                // entry alike.
                for (int i = 0; i < listItemMedia.size(); i++) {
                    DownloadFile(listItemMedia.get(i).getMedia(), listItemMedia.get(i).getMedia_type());
                }
                Toast.makeText(getApplicationContext(), "جار التحميل", Toast.LENGTH_LONG).show();
            }
        });


        btnAddToCard.setOnClickListener(view -> {
            // With sub-products, the main product itself cannot be added. Unless a grid row has
            // moved selectedProductId away from 0 and from productId, the user is asked to choose
            // an option and nothing is sent.
            if (nbr_sub_product > 0) {
                if (selectedProductId == 0 || selectedProductId == productId) {
                    Toast.makeText(getApplicationContext(), getString(R.string.choseOption), Toast.LENGTH_LONG).show();
                    return;
                }

            }

            // Once type is 1, the button only opens the cart.
            if (type == 1) {
                startActivity(new Intent(getApplicationContext(), CartActivity.class));
            } else {
                // A fresh non-cancelable dialog is created for each tap and stored in the field
                // that the response handlers dismiss.
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(getString(R.string.response));
                progressDialog.setMessage(getString(R.string.in_progress));
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Posts the chosen product and quantity to the current command. SUCCESS and
                // UPDATED lead to the same screen changes; only the message shown differs.
                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        "https://shop.example/index.php/Valleyshop/insertProductCart",
                        response -> {
                            if (response.trim().equalsIgnoreCase("SUCCESS")) {
                                progressDialog.dismiss();
                                // Only a product without sub-products switches the button to
                                // opening the cart. With sub-products, the user can keep adding
                                // other options.
                                if (nbr_sub_product == 0) {
                                    btnAddToCard.setText(getString(R.string.openCart));
                                    type = 1;
                                }
                                // Refreshes the total shown for the command that was just changed.
                                Sum(sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                                Toast.makeText(getApplicationContext(), getString(R.string.addToCartProductMessSuccess), Toast.LENGTH_LONG).show();
                            } else if (response.trim().equalsIgnoreCase("UPDATED")) {
                                progressDialog.dismiss();
                                if (nbr_sub_product == 0) {
                                    btnAddToCard.setText(getString(R.string.openCart));
                                    type = 1;
                                }
                                Sum(sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                                Toast.makeText(getApplicationContext(), getString(R.string.addToCartProductMessUpdatedSuccess), Toast.LENGTH_LONG).show();
                            } else {
                                // Any other answer re-enables the button, as the error path below
                                // does. The dialog is dismissed on every path, so the
                                // non-cancelable dialog does not stay on screen.
                                progressDialog.dismiss();
                                btnAddToCard.setEnabled(true);
                                Toast.makeText(getApplicationContext(), getString(R.string.no_change_has_been_made),
                                        Toast.LENGTH_LONG).show();
                            }

                        },
                        error -> {
                            progressDialog.dismiss();
                            btnAddToCard.setEnabled(true);
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.lowConnection),
                                    Toast.LENGTH_LONG).show();
                        }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // Values are sent as strings, and a client with no saved id sends 0.
                        params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                        params.put("LAST_COMMAND_ID", "" + sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                        // Sends selectedProductId, not productId, so the chosen sub-product is
                        // what gets added.
                        params.put("PRODUCT_ID", "" + selectedProductId);
                        // The quantity is sent as the field's current text.
                        params.put("QUANTITY", "" + editCon.getText().toString());
                        return params;
                    }
                };
                RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                // A retry count of -1 means Volley never resends the insert. Its default policy
                // would repeat the POST after a timeout and could add the product twice. The call
                // gives up after Volley's default timeout, so the dialog is not held forever.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                        -1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);
            }
        });
        imgAdd.setOnClickListener(view -> {
            try {
                // Steps the quantity up while it is below max, then shows the price and commission
                // for the new quantity. With price 1200, commission 50 and quantity 2, a tap shows
                // 3,600 and 150. A field that does not parse as an integer is left unchanged.
                if (Integer.parseInt(editCon.getText().toString().trim()) < max) {
                    int v = Integer.parseInt(editCon.getText().toString().trim());
                    v = v + 1;
                    editCon.setText("" + v);
                    txtProductPriceMain.setText("" + decimalFormat.format(Double.parseDouble(priceCC) * v));
                    txtCommission.setText("" + decimalFormat.format(Double.parseDouble(commission) * v));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        });
        imgMinus.setOnClickListener(view -> {
            try {
                // Steps down only from 2 or more, so this button never takes the quantity below 1.
                if (Integer.parseInt(editCon.getText().toString().trim()) >= 2) {
                    int v = Integer.parseInt(editCon.getText().toString().trim());
                    v = v - 1;
                    editCon.setText("" + v);
                    txtProductPriceMain.setText("" + decimalFormat.format(Double.parseDouble(priceCC) * v));
                    txtCommission.setText("" + decimalFormat.format(Double.parseDouble(commission) * v));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Loads the product and fills the screen from it. Each entry in all_data overwrites the
     * fields, so with several entries the last one's values remain, while image entries from every
     * entry build up in listItemMedia. A text value equal to the word null, in any case, is
     * treated as absent and its views are hidden.
     */
    void getProduct(int productId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://shop.example/index.php/Valleyshop/selectProductId",
                response -> {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        JSONArray all_data = jsonObject.getJSONArray("all_data");
                        for (int i = 0; i < all_data.length(); i++) {
                            JSONObject data = all_data.getJSONObject(i);
                            nbr_sub_product = data.getInt("nbr_sub_product");
                            name = data.getString("name");
                            reference = data.getString("reference");
                            marker = data.getString("marker");
                            family = data.getString("family");
                            detail = data.getString("detail");
                            detail_1 = data.getString("detail_1");
                            detail_2 = data.getString("detail_2");
                            detail_3 = data.getString("detail_3");
                            document = data.getString("document");
                            fb_link = data.getString("fb_link");
                            commission = data.getString("commission");
                            price = data.getString("price");
                            image = data.getString("image");
                            image_1 = data.getString("image_1");
                            image_2 = data.getString("image_2");
                            image_3 = data.getString("image_3");
                            state_stock = data.getString("state_stock");
                            yt_link = data.getString("yt_link");
                            dw_link = data.getString("dw_link");
                            String delivery_1 = data.getString("delivery_1");
                            String delivery_2 = data.getString("delivery_2");
                            // Stock of 10 or more allows 1..10, and below that the stock itself is
                            // the upper bound: stock 4 gives 1..4 and stock 25 gives 1..10. With
                            // stock 0 the bounds are 1 and 0, which the filter's range check
                            // treats as 0..1.
                            if (Integer.parseInt(state_stock) >= 10) {
                                editCon.setFilters(new InputFilter[]{new InputFilterMinMax("1", "10")});
                            } else {
                                editCon.setFilters(new InputFilter[]{new InputFilterMinMax("1", state_stock)});
                            }
                            // max mirrors the filter's upper bound, for the plus button.
                            if (Integer.parseInt(state_stock) < 10) {
                                max = Integer.parseInt(state_stock);
                            } else max = 10;
                            txtProductName.setText(name);
                            // Commission and price start at their one-unit values; later quantity
                            // changes multiply them.
                            txtCommission.setText("" + decimalFormat.format(Double.parseDouble(commission)));
                            txtProductPriceMain.setText("" + decimalFormat.format(Double.parseDouble(price)));
                            // priceCC keeps the unit price for every later recomputation of the
                            // line price.
                            priceCC = price;

                            // A reference equal to the word null hides the reference text instead
                            // of showing it.
                            if (reference.trim().equalsIgnoreCase("null")) {
                                txtProductReference.setVisibility(View.GONE);
                            } else {
                                txtProductReference.setText(reference);
                            }

                            // The attachment row appears only when a document value exists. Its
                            // click handler is set at the end of this method.
                            if (document.trim().equalsIgnoreCase("null")) {
                                layAttachment.setVisibility(View.GONE);
                            } else {
                                layAttachment.setVisibility(View.VISIBLE);
                            }

                            // yt_link is loaded from second 0 and played only once the player
                            // reports it is ready. Without a link, the player view is hidden.
                            if (!yt_link.trim().equalsIgnoreCase("null")) {
                                youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                                    @Override
                                    public void onReady(YouTubePlayer youTubePlayer) {
                                        youTubePlayer.loadVideo(yt_link, 0);
                                        youTubePlayer.play();
                                    }
                                });
                            } else {
                                youTubePlayerView.setVisibility(View.GONE);
                            }


                            // A marker of sans marque, in any case, hides the whole marker row.
                            if (marker.trim().equalsIgnoreCase("sans marque")) {
                                layMarker.setVisibility(View.GONE);
                            } else {
                                txtProductMarker.setText(marker);
                            }

                            // The main image is always added first, and the three optional images
                            // follow only when they are not NULL. Each link is the server's image
                            // path with the name and .png appended.
                            listItemMedia.add(new ListItemMedia("https://shop.example/Images/" + image + ".png", 0));
                            if (!image_1.trim().equalsIgnoreCase("NULL")) {
                                listItemMedia.add(new ListItemMedia("https://shop.example/Images/" + image_1 + ".png", 0));
                            }
                            if (!image_2.trim().equalsIgnoreCase("NULL")) {
                                listItemMedia.add(new ListItemMedia("https://shop.example/Images/" + image_2 + ".png", 0));
                            }
                            if (!image_3.trim().equalsIgnoreCase("NULL")) {
                                listItemMedia.add(new ListItemMedia("https://shop.example/Images/" + image_3 + ".png", 0));
                            }

                            // getImage is queued here, but its response is handled only after this
                            // callback returns. The list order is therefore: main image, optional
                            // images, the dw_link entry added below, then getImage's images.
                            getImage(productId);

                            if (!dw_link.trim().equalsIgnoreCase("NULL")) {
                                // Type 1 marks the dw_link entry. DownloadFile saves it as .mp4,
                                // and the pager builds an image only for type 0 entries.
                                listItemMedia.add(new ListItemMedia(dw_link, 1));
                            }

                            // With sub-products, the about heading switches to the range text.
                            if (nbr_sub_product > 0) {
                                txtAbout.setText(getString(R.string.about_gamme));
                            }

                            // A missing detail gets a placeholder, and which placeholder depends
                            // on whether sub-products exist.
                            if (detail.trim().equalsIgnoreCase("null")) {
                                if (nbr_sub_product > 0) {
                                    txtProductDetail.setText(getString(R.string.without_gamme_detail));
                                } else {
                                    txtProductDetail.setText(getString(R.string.without_detail));
                                }
                            } else {
                                txtProductDetail.setText(detail);
                            }
                            // Each of the three detail sections hides both its heading and its
                            // body when its value is null. detail_2 and detail_3 below follow the
                            // same rule.
                            if (detail_1.trim().equalsIgnoreCase("null")) {
                                txtMainCharacteristics.setVisibility(View.GONE);
                                txtProductMainCharacteristics.setVisibility(View.GONE);
                            } else {
                                txtProductMainCharacteristics.setText(detail_1);
                            }

                            if (detail_2.trim().equalsIgnoreCase("null")) {
                                txtTechnicalDescription.setVisibility(View.GONE);
                                txtProductTechnicalDescription.setVisibility(View.GONE);
                            } else {
                                txtProductTechnicalDescription.setText(detail_2);
                            }

                            if (detail_3.trim().equalsIgnoreCase("null")) {
                                txtSoldWithProduct.setVisibility(View.GONE);
                                txtProductSoldWithProduct.setVisibility(View.GONE);
                            } else {
                                txtProductSoldWithProduct.setText(detail_3);
                            }
                            // Stock 0 hides the add button and the review area. The out-of-stock
                            // label is shown only for a product without sub-products, whose
                            // options show their own stock in the grid.
                            if (Integer.parseInt(state_stock.trim()) == 0) {
                                if (nbr_sub_product == 0) {
                                    txtProductState.setVisibility(View.VISIBLE);
                                }
                                layReview.setVisibility(View.GONE);
                                btnAddToCard.setVisibility(View.GONE);
                            }
                        }
                        // Reached only when no JSONException was thrown. The loading layout is
                        // swapped for the product layout, so a parse error leaves the loading
                        // layout on screen.
                        layPro.setVisibility(View.GONE);
                        layProduct.setVisibility(View.VISIBLE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> Toast.makeText(getApplicationContext(),
                        getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("PRODUCT_ID", "" + productId);
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
        layAttachment.setOnClickListener(view -> {
            try {
                String website = "" + document;
                if (!website.startsWith("http://") && !website.startsWith("https://")) {
                    website = "http://" + website;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(website));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app can open the address, so the user sees the invalid link message instead.
                Toast.makeText(getApplicationContext(), getString(R.string.url_invalid), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

        });
    }


    /**
     * Behaves the same as pressing the system back button.
     */
    public void layBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void layShare(View view) {
        // The shared text is the product name and marker, then the reference, then a store listing
        // link built from this app's package name.
        String message = "" + name + " " + marker + "\n" + "Réf.: " + reference;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, message + "\n\n" + "https://play.google.com/store/apps/details?id=" +
                getPackageName());
        startActivity(share);
    }

    /**
     * Reports that this client viewed the product. The response and any error are ignored, so this
     * request never changes the screen.
     */
    private void viewProduct(int productId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://shop.example/index.php/Valleyshop/viewProduct",
                response -> {
                },
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                params.put("PRODUCT_ID", "" + productId);
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    private void getSubProduct() {
        // The adapter is attached over the shared list before the request is sent. Once rows
        // arrive, the grid only needs notifyDataSetChanged.
        recyclerViewAdapterSubProduct = new RecyclerViewAdapterSubProduct(listItemProduct, this);
        recyclerViewProduct.setAdapter(recyclerViewAdapterSubProduct);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://shop.example/index.php/Valleyshop/selectSubProduct2",
                response -> {
                    // no_data means the product has no options. The grid stays hidden, and the
                    // view, product and cart quantity requests are sent straight away.
                    if (response.trim().equalsIgnoreCase("no_data")) {
                        viewProduct(productId);
                        getProduct(productId);
                        getQuantityProduct(productId);
                    } else {
                        txtSubProduct.setVisibility(View.VISIBLE);
                        recyclerViewProduct.setVisibility(View.VISIBLE);
                        recyclerViewProduct.setEnabled(true);
                        // Clearing before parsing keeps rows from an earlier response from piling
                        // up.
                        listItemProduct.clear();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            JSONArray all_data = jsonObject.getJSONArray("all_data");
                            for (int i = 0; i < all_data.length(); i++) {
                                JSONObject data = all_data.getJSONObject(i);
                                int family_id = data.getInt("family_id");
                                int marker_id = data.getInt("marker_id");
                                int product_id = data.getInt("product_id");
                                String sub_product_id = data.getString("sub_product_id");
                                String name = data.getString("name");
                                String reference = data.getString("reference");
                                String marker = data.getString("marker");
                                String family = data.getString("family");
                                String price = data.getString("price");
                                String image = data.getString("image");
                                String image_1 = data.getString("image_1");
                                String image_2 = data.getString("image_2");
                                String image_3 = data.getString("image_3");
                                String detail_1 = data.getString("detail_1");
                                String detail_2 = data.getString("detail_2");
                                String detail_3 = data.getString("detail_3");
                                String commission = data.getString("commission");
                                String delivery_1 = data.getString("delivery_1");
                                String delivery_2 = data.getString("delivery_2");
                                String fb_link = data.getString("fb_link");
                                String state_stock = data.getString("state_stock");
                                int nbr_sub_product = data.getInt("nbr_sub_product");
                                String updated_at = data.getString("updated_at");
                                String created_at = data.getString("created_at");
                                int pd = data.getInt("pd");
                                // Only rows with pd equal to 0 become grid options, but every
                                // row's name length still counts toward countModel.
                                if (pd == 0) {
                                    listItemProduct.add(new ListItemProduct(product_id, family_id, marker_id, nbr_sub_product, sub_product_id,
                                            name, reference, marker, family, detail, detail_1, detail_2, detail_3, price, commission,
                                            delivery_1, delivery_2, fb_link, image, state_stock, updated_at, created_at));
                                }
                                countModel = countModel + name.length();
                            }
                            // Column count depends on the average model name length
                            if ((countModel / all_data.length()) <= 2) {
                                // The average uses integer division. Names of lengths 2, 3 and 4
                                // give 9 / 3 = 3, which falls in the second band and gives 5
                                // columns; an average of 8 or more gives 2 columns.
                                linearLayoutManager = new GridLayoutManager(getApplicationContext(), 7);
                            } else if ((countModel / all_data.length()) <= 4) {
                                linearLayoutManager = new GridLayoutManager(getApplicationContext(), 5);
                            } else if ((countModel / all_data.length()) <= 7) {
                                linearLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
                            } else {
                                linearLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
                            }
                            recyclerViewProduct.setLayoutManager(linearLayoutManager);
                            recyclerViewAdapterSubProduct.notifyDataSetChanged();
                            // The product, view and quantity requests go out only after the grid
                            // is set up, and the three run independently of each other.
                            getProduct(productId);
                            viewProduct(productId);
                            getQuantityProduct(productId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                error -> Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("PRODUCT_ID", "" + productId);
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    public void facebook(View view) {
        try {
            String website = "" + fb_link;
            if (!website.startsWith("http://") && !website.startsWith("https://")) {
                website = "http://" + website;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(website));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.url_invalid), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    public void CartMove(View view) {
        // Opens the cart screen whatever the value of type.
        startActivity(new Intent(getApplicationContext(), CartActivity.class));

    }

    /**
     * Type 0 saves to Downloads/<app name>/Images/<reference>/<md5 of Url>.png, and type 1
     * to the same path ending in .mp4. Any other type is ignored.
     */
    void DownloadFile(String Url, int type) {
        if (type == 0) {
            // Both branches build the destination under the public Downloads folder and create its
            // parent folders first, because the download is written to that exact file.
            String file_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() +
                    "/" + getString(R.string.app_name) + "/Images" + "/" + reference + "/" + md5(Url) + ".png";
            File file = new File(file_path);
            file.getParentFile().mkdirs();
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(Url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle("Image de produit " + name);
            request.setDescription("Téléchargement");
            // The notification stays visible while the download runs and after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationUri(Uri.fromFile(file));
            downloadManager.enqueue(request);
        } else if (type == 1) {
            String file_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() +
                    "/" + getString(R.string.app_name) + "/Images" + "/" + reference + "/" + md5(Url) + ".mp4";
            File file = new File(file_path);
            file.getParentFile().mkdirs();
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(Url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle("Video de produit " + name);
            request.setDescription("Téléchargement");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationUri(Uri.fromFile(file));
            downloadManager.enqueue(request);
        }
    }

    /**
     * Returns the lowercase hex form of the MD5 digest of s, taken in the default charset: 32
     * characters for the 16 digest bytes. Returns null when MD5 is unavailable.
     */
    private String md5(final String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes 255 and
                // gives ff.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads one-digit values so every byte takes two characters: 10 gives a, padded to
                // 0a.
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends the product's extra gallery images to listItemMedia, then attaches the pager adapter
     * and draws the dots. The adapter is attached only here, once the list is complete. On an
     * error, the pager gets no adapter and no dots are drawn.
     */
    private void getImage(int productId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://shop.example/index.php/Valleyshop/selectImage",
                response -> {
                    if (response.trim().equalsIgnoreCase("no_data")) {
                        // no_data still attaches the pager, which then shows only the images
                        // getProduct added.
                        addBottomDots(0);
                        viewPager.setAdapter(myViewPagerAdapter);
                        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
                    } else {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            JSONArray all_data = jsonObject.getJSONArray("all_data");
                            for (int i = 0; i < all_data.length(); i++) {
                                JSONObject data = all_data.getJSONObject(i);
                                String image = data.getString("image");
                                listItemMedia.add(new ListItemMedia("https://shop.example/Images/" + image + ".png", 0));
                            }
                            // Dots are drawn for page 0 before the adapter is set, matching the
                            // pager's starting page.
                            addBottomDots(0);
                            viewPager.setAdapter(myViewPagerAdapter);
                            viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("PRODUCT_ID", "" + productId);
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    public void CopyText(View view) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies detail as the server sent it, so the copied text can differ from a placeholder
        // shown on screen.
        ClipData clipData = ClipData.newPlainText("Demo Store", detail);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(getApplicationContext(), getString(R.string.copyMess), Toast.LENGTH_SHORT).show();
    }

    public void CopyTitle(View view) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the product name as the server sent it.
        ClipData clipData = ClipData.newPlainText("Demo Store", name);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(getApplicationContext(), getString(R.string.copyMess), Toast.LENGTH_SHORT).show();
    }

    private void addBottomDots(int currentPage) {
        // Rebuilds the whole row: one dot per media entry, all in black_8, then the current page's
        // dot is recoloured. The length check avoids indexing an empty array before any media has
        // loaded.
        dots = new TextView[listItemMedia.size()];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // Html.fromHtml turns the numeric entity into the dot glyph.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(24);
            dots[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_8));
            dotsLayout.addView(dots[i]);
        }
        if (dots.length > 0)
            dots[currentPage].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color));
    }
    private int getItem(int i) {
        // Page index offset from the current page, so getItem(1) is the next page.
        return viewPager.getCurrentItem() + i;
    }
    /**
     * Asks how many of this product are already in the current command. A non-empty answer becomes
     * the field's quantity and switches the button to update mode; an empty answer or an error
     * starts the field at 1.
     */
    private void getQuantityProduct(int productId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://shop.example/index.php/Valleyshop/selectQuantityProduct",
                response -> {
                    if (!response.trim().equalsIgnoreCase("")) {
                        btnAddToCard.setText(getString(R.string.update));
                        editCon.setText("" + response);
                    } else {
                        editCon.setText("1");
                    }
                    // The price watcher is attached only after the first text is set, so that
                    // setText does not recompute the price; the price shown at this point comes
                    // from getProduct.
                    editLunch();
                },
                error -> {
                    // A failed lookup is handled like an empty answer.
                    editCon.setText("1");
                    editLunch();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                params.put("LAST_COMMAND_ID", "" + sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                params.put("PRODUCT_ID", "" + productId);
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }


    /**
     * Keeps the quantity field's text an integer within an inclusive range, whose bounds may be
     * given in either order.
     */
    class InputFilterMinMax implements InputFilter {
        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            // String bounds are parsed here, so a bound that is not an integer throws
            // NumberFormatException when the filter is built.
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        /**
         * Accepts an edit only when the text as it would stand after it, with the inserted text in
         * place of the replaced range, parses to an integer inside the range. Returning null keeps
         * the edit and returning the replaced text drops it. With a range of 1..10 and "1" already
         * in the field, typing 0 after it gives 10, which is accepted, while typing 5 gives 15,
         * which is dropped. Anything that is not an integer, an emptied field included, is dropped.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Builds the candidate text from three parts: dest before the edit, the inserted
                // slice of source, then the rest of dest after the replaced range.
                int input = Integer.parseInt("" + dest.subSequence(0, dstart) + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) {
            }
            // Returning the replaced slice of dest cancels the edit and leaves the field as it
            // was.
            return dest.subSequence(dstart, dend);
        }

        private boolean isInRange(int a, int b, int c) {
            // Inclusive check that works with either bound first: (1, 10, 10) and (1, 0, 0) are
            // both true, while (1, 10, 11) is false.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    /**
     * Adds a watcher that recomputes the line price from the typed quantity; only the price text
     * is updated here.
     */
    void editLunch() {
        editCon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Blank text is skipped. Otherwise the quantity times the unit price is shown, so
                // quantity 3 at 1200 shows 3,600.
                if (!charSequence.toString().trim().isEmpty()) {
                    txtProductPriceMain.setText("" + decimalFormat.format(Integer.parseInt(editCon.getText().toString().trim())
                            * Double.parseDouble(priceCC)));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Fetches the client's current command id and stores it as LAST_COMMAND_ID before anything
     * about the product is loaded. Every later cart, quantity and total request reads that stored
     * id, so the whole screen load is chained from this response. An error is shown as a low
     * connection toast, and the product stays hidden.
     */
    private void getCurrentCommandId() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://shop.example/index.php/Valleyshop/selectCurrentCommandId",
                response -> {
                    // apply writes to disk in the background but updates the in-memory preferences
                    // at once, so the requests that follow already read the new id.
                    editor.putInt("LAST_COMMAND_ID", Integer.parseInt(response));
                    editor.apply();
                    getSubProduct();
                },
                error -> Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_SHORT).show()) {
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

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen, for example from the cart, refreshes the balance with the
        // saved command id.
        Sum(sharedPreferences.getInt("LAST_COMMAND_ID", 0));
    }

    /**
     * Shows the command's total in txtBalance. The first answer only decides between showing 0 and
     * sending a second request to the same endpoint with the same id. The second answer is what
     * gets shown or animated.
     */
    private void Sum(int command_id) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://shop.example/index.php/Valleyshop/SumCommand",
                response -> {
                    if (response.trim().equalsIgnoreCase("NULL")) {
                        txtBalance.setText("0");
                    } else {
                        StringRequest stringRequest1 = new StringRequest(Request.Method.POST,
                                "https://shop.example/index.php/Valleyshop/SumCommand",
                                response1 -> {
                                    // An empty second answer is also shown as 0.
                                    if (response1.trim().equalsIgnoreCase("NULL") || response1.trim().isEmpty()) {
                                        txtBalance.setText("0");
                                    } else {
                                        // Animates from the number currently shown, so txtBalance
                                        // must hold a plain integer. The target is the response
                                        // truncated toward zero: "1500.75" becomes 1500. The
                                        // shared animator keeps only this call's update listener.
                                        animator.setObjectValues(Integer.parseInt(txtBalance.getText().toString()), (int) Double.parseDouble(response1));
                                        // The currency label is set only when a total is animated.
                                        txtDa2.setText(getString(R.string.da));
                                        animator.removeAllUpdateListeners();
                                        animator.addUpdateListener(animator1 -> txtBalance.setText(String.valueOf(animator1.getAnimatedValue())));
                                        // Counts over one second from the shown value to the new
                                        // one, for example from 0 to 1500.
                                        animator.setDuration(1000);
                                        animator.start();
                                    }
                                },
                                error -> Toast.makeText(getApplicationContext(),
                                        getString(R.string.lowConnection),
                                        Toast.LENGTH_LONG).show()) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("COMMAND_ID", "" + command_id);
                                return params;
                            }
                        };
                        RequestQueue requestQueue1 = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                        requestQueue1.add(stringRequest1);
                    }
                },
                error -> Toast.makeText(getApplicationContext(),
                        getString(R.string.lowConnection),
                        Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("COMMAND_ID", "" + command_id);
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    public void setPermission(int pos) {
        // When either storage permission is missing, both are requested together and the download
        // waits for onRequestPermissionsResult. With both already granted, the download starts at
        // once, but only for pos 1.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the code onRequestPermissionsResult checks for.
            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            if (pos == 1) {
                Toast.makeText(getApplicationContext(), "جار التحميل", Toast.LENGTH_LONG).show();
                for (int i = 0; i < listItemMedia.size(); i++) {
                    DownloadFile(listItemMedia.get(i).getMedia(), listItemMedia.get(i).getMedia_type());
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Downloads start only when the result for request 1 covers both permissions and both
            // were granted. A refusal does nothing further.
            if (grantResults.length == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "جار التحميل", Toast.LENGTH_LONG).show();
                    for (int i = 0; i < listItemMedia.size(); i++) {
                        DownloadFile(listItemMedia.get(i).getMedia(), listItemMedia.get(i).getMedia_type());
                    }
                }
            }
        }
    }

    /**
     * One page per media entry. Pages are plain ImageViews created on demand and removed when the
     * pager destroys them, and the page object handed to the pager is the view itself, which
     * isViewFromObject relies on.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private Context context;
        private List<ListItemMedia> mediaList;

        public MyViewPagerAdapter(Context context, List<ListItemMedia> mediaList) {
            this.context = context;
            this.mediaList = mediaList;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView image = new ImageView(context);
            if (mediaList.get(position).getMedia_type() == 0) {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Zoomy attaches zoom handling to the image view, taking the activity rather than
                // the stored context.
                new Zoomy.Builder(DetailProductActivity.this).target(image).register();
                // Both listener callbacks return false, so Glide still applies the loaded image,
                // or its failure handling, to the view. DATA disk caching stores the downloaded
                // source, and the memory cache stays on.
                Glide.with(getApplicationContext()).load(mediaList.get(position).getMedia()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(image);
                container.addView(image);
                return image;
            }
            return null;
        }

        @Override
        public int getCount() {
            // Counts the activity's list, which is the same object as mediaList.
            return listItemMedia.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return (view == object);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View view = (View) object;
            // Removes the page's view when the pager drops that page from the range it keeps.
            container.removeView(view);
        }
    }

    /**
     * Grid of sub-product options, one tappable name per row. A tap selects that option for the
     * cart insert.
     */
    class RecyclerViewAdapterSubProduct extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ListItemProduct> listItemProduct;
        Context context;

        public RecyclerViewAdapterSubProduct(List<ListItemProduct> listItemProduct, Context context) {
            this.listItemProduct = listItemProduct;
            this.context = context;
        }

        int previousPosition = 0;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_sub_product, parent, false);
            return new MenuItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) holder;
            menuItemViewHolder.txtModel.setText(listItemProduct.get(position).getName());
            menuItemViewHolder.layModel.setOnClickListener(view -> {
                // Records the tapped option's id for the cart insert and redraws every row, so the
                // old selection loses its background. notifyDataSetChanged only schedules the
                // rebinding, so select is already true when the rows are bound again.
                selectedProductId = listItemProduct.get(position).getProduct_id();
                mPreviousIndex = position;
                notifyDataSetChanged();
                select = true;
            });
            // Every row is styled for its stock from the start; the selected look comes only
            // after the first tap.
            if (select && mPreviousIndex == position) {
                // Out-of-stock options are drawn red, struck through and disabled, so their row no
                // longer takes taps.
                if (Integer.parseInt(listItemProduct.get(position).getState_stock()) == 0) {
                    menuItemViewHolder.txtModel.setTextColor(Color.RED);
                    menuItemViewHolder.layModel.setEnabled(false);
                    menuItemViewHolder.txtModel.setPaintFlags(menuItemViewHolder.txtModel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    menuItemViewHolder.txtModel.setTextColor(Color.BLACK);
                    menuItemViewHolder.layModel.setEnabled(true);
                    // The strike flag is cleared explicitly because row views are reused and may
                    // still carry it from an out-of-stock row.
                    menuItemViewHolder.txtModel.setPaintFlags(menuItemViewHolder.txtModel.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }

                // Selected background; rows that are not selected get the plain rounded background
                // below.
                menuItemViewHolder.txtModel.setBackground(getResources().getDrawable(R.drawable.round_con_selected));
            } else {
                if (Integer.parseInt(listItemProduct.get(position).getState_stock()) == 0) {
                    menuItemViewHolder.txtModel.setTextColor(Color.RED);
                    menuItemViewHolder.layModel.setEnabled(false);
                    menuItemViewHolder.txtModel.setPaintFlags(menuItemViewHolder.txtModel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    menuItemViewHolder.txtModel.setTextColor(Color.BLACK);
                    menuItemViewHolder.layModel.setEnabled(true);
                    menuItemViewHolder.txtModel.setPaintFlags(menuItemViewHolder.txtModel.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                menuItemViewHolder.txtModel.setBackground(getResources().getDrawable(R.drawable.round_con));
            }
            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return (null != listItemProduct ? listItemProduct.size() : 0);
        }

        /**
         * Holds the row's name text and its clickable layout, looked up once for each inflated
         * row.
         */
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtModel;
            LinearLayout layModel;


            public MenuItemViewHolder(View itemView) {
                super(itemView);
                txtModel = itemView.findViewById(R.id.txtModel);
                layModel = itemView.findViewById(R.id.layModel);
            }
        }
    }
}
