/*
 * Loads question-and-answer pairs from a server with a POST request and shows them as a
 * single-column list in which each answer can be expanded or collapsed. onCreate checks
 * connectivity and either calls getFAQ or shows a retry panel whose tap checks again before
 * fetching. getFAQ sends the request through a shared queue, and its callbacks switch between four
 * views: progress, retry, no-data and list. The activity and its inner adapter share listItemFAQ
 * by reference, and listItemOpen holds one expanded flag per row, read by position.
 */
package com.cyvelio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.cyvelio.Classes.CheckInternetConnection;
import com.cyvelio.Listitem.ListItemFAQ;
import com.cyvelio.Service.SingletonRequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqActivity extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    RecyclerView recyclerViewFAQ;
    /**
     * The adapter holds this same list object, so the response handler clears and refills it in
     * place and then calls notifyDataSetChanged.
     */
    List<ListItemFAQ> listItemFAQ = new ArrayList<>();
    /**
     * One flag is appended for each parsed item, always false, so every row starts collapsed;
     * onBindViewHolder and the row click listener read and write it by adapter position.
     */
    List<Boolean> listItemOpen = new ArrayList<>();
    RecyclerViewAdapterFAQ recyclerViewAdapterFAQ;
    GridLayoutManager gridLayoutManagerFAQ;
    LinearLayout layNoDataFAQ;
    LinearLayout layCheckFAQ;
    RelativeLayout layProFAQ;
    // CHECK CONNECTING
    CheckInternetConnection checkInternetConnection;
    /**
     * Boxed Boolean, so the == true and == false checks unbox it; it is refreshed from
     * isConnectingToInternet before each decision.
     */
    Boolean connecting;
    TextView txtCheckFAQ;
    boolean open = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the layout left-to-right even when the saved language is a right-to-left one.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_faq);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sharedPreferences = this.getSharedPreferences("DataSaved", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        connecting = checkInternetConnection.isConnectingToInternet();
        layNoDataFAQ = findViewById(R.id.layNoDataFAQ);
        layCheckFAQ = findViewById(R.id.layCheckFAQ);
        layProFAQ = findViewById(R.id.layProFAQ);
        txtCheckFAQ = findViewById(R.id.txtCheckFAQ);
        recyclerViewFAQ = findViewById(R.id.recyclerViewFAQ);
        recyclerViewFAQ.setHasFixedSize(true);
        // A span count of 1 makes the grid act as a plain vertical list.
        gridLayoutManagerFAQ = new GridLayoutManager(getApplicationContext(), 1);
        recyclerViewFAQ.setLayoutManager(gridLayoutManagerFAQ);
        // When offline at start, no request is sent; each tap on the retry text checks
        // connectivity again, and only a connected result hides the panel and fetches.
        if (connecting == false) {
            layProFAQ.setVisibility(View.GONE);
            layCheckFAQ.setVisibility(View.VISIBLE);
            txtCheckFAQ.setOnClickListener(view -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting == true) {
                    layCheckFAQ.setVisibility(View.GONE);
                    layProFAQ.setVisibility(View.VISIBLE);
                    getFAQ();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        } else getFAQ();
    }

    /**
     * Each call builds a new adapter over the same list, then checks connectivity again, because
     * retry taps can arrive long after the first check. Offline, it shows the retry panel and sets
     * a listener that calls getFAQ again; a retry is therefore a fresh call from a click, not a
     * loop. Online, it queues the POST request and returns at once, and all later view changes
     * happen in the callbacks.
     */
    private void getFAQ() {
        recyclerViewAdapterFAQ = new RecyclerViewAdapterFAQ(listItemFAQ, this);
        recyclerViewFAQ.setAdapter(recyclerViewAdapterFAQ);
        connecting = checkInternetConnection.isConnectingToInternet();
        if (connecting == false) {
            layProFAQ.setVisibility(View.GONE);
            layNoDataFAQ.setVisibility(View.GONE);
            layCheckFAQ.setVisibility(View.VISIBLE);
            recyclerViewFAQ.setVisibility(View.GONE);
            recyclerViewFAQ.setEnabled(false);
            txtCheckFAQ.setOnClickListener(view -> {
                connecting = checkInternetConnection.isConnectingToInternet();
                if (connecting == true) {
                    layCheckFAQ.setVisibility(View.GONE);
                    layNoDataFAQ.setVisibility(View.GONE);
                    recyclerViewFAQ.setVisibility(View.GONE);
                    layProFAQ.setVisibility(View.VISIBLE);
                    getFAQ();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Request a json response from the provided URL
            StringRequest jsonArrayRequestGetProfile = new StringRequest(Request.Method.POST, "https://api.example/index.php/Valleyshop/selectFAQ", response -> {
                // The server reports an empty result as the literal text no_data rather than as
                // JSON, so the body is trimmed and compared without case before any parsing.
                if (response.trim().equalsIgnoreCase("no_data")) {
                    layProFAQ.setVisibility(View.GONE);
                    layCheckFAQ.setVisibility(View.GONE);
                    recyclerViewFAQ.setVisibility(View.GONE);
                    recyclerViewFAQ.setEnabled(false);
                    layNoDataFAQ.setVisibility(View.VISIBLE);
                } else {
                    layProFAQ.setVisibility(View.GONE);
                    layCheckFAQ.setVisibility(View.GONE);
                    layNoDataFAQ.setVisibility(View.GONE);
                    recyclerViewFAQ.setVisibility(View.VISIBLE);
                    recyclerViewFAQ.setEnabled(true);
                    // Clearing first means a successful retry replaces the rows instead of
                    // appending a second copy.
                    listItemFAQ.clear();
                    try {
                        JSONArray jsonArrayData = new JSONArray(response);
                        // The expected shape is an array whose first object holds the item array,
                        // e.g. [{"all_data":[{...},{...}]}] yields two rows.
                        JSONArray arrayAllData = jsonArrayData.getJSONObject(0).getJSONArray("all_data");
                        for (int i = 0; i < arrayAllData.length(); i++) {
                            JSONObject jsonObject = arrayAllData.getJSONObject(i);
                            // Each getInt or getString throws JSONException when its key is
                            // missing or has the wrong type. That ends the loop, keeps the items
                            // already added, and skips notifyDataSetChanged.
                            int faq_id = jsonObject.getInt("faq_id");
                            String faq_question = jsonObject.getString("faq_question");
                            String faq_answer = jsonObject.getString("faq_answer");
                            int faq_deleted = jsonObject.getInt("faq_deleted");
                            String updated_at = jsonObject.getString("updated_at");
                            String created_at = jsonObject.getString("created_at");
                            // The flag is added just before its item, so for a fresh response both
                            // lists grow in step.
                            listItemOpen.add(false);
                            listItemFAQ.add(new ListItemFAQ(faq_id, faq_question, faq_answer, faq_deleted, updated_at, created_at));
                        }
                        recyclerViewAdapterFAQ.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // A parse failure is only printed. The list view was already made visible
                        // above, so it shows whatever rows were parsed.
                        e.printStackTrace();
                    }
                }
            }, error -> {
                // Any request failure, whether a network error or an error status, leads here and
                // shows the retry panel in place of the list.
                layProFAQ.setVisibility(View.GONE);
                layCheckFAQ.setVisibility(View.VISIBLE);
                layNoDataFAQ.setVisibility(View.GONE);
                recyclerViewFAQ.setVisibility(View.GONE);
                recyclerViewFAQ.setEnabled(false);
                txtCheckFAQ.setOnClickListener(view -> {
                    // These settings are replaced at once by the branch below when a connection is
                    // found, so they take effect only in the offline case.
                    layCheckFAQ.setVisibility(View.VISIBLE);
                    recyclerViewFAQ.setVisibility(View.GONE);
                    layProFAQ.setVisibility(View.GONE);
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting == true) {
                        layCheckFAQ.setVisibility(View.GONE);
                        recyclerViewFAQ.setVisibility(View.GONE);
                        layProFAQ.setVisibility(View.VISIBLE);
                        getFAQ();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                });
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The request sends no form fields; the endpoint returns every entry.
                    Map<String, String> params = new HashMap<>();
                    return params;
                }
            };
            // The queue comes from an application-wide singleton, so the request does not depend
            // on this activity's context. Volley delivers both callbacks on the main thread, which
            // is why they can touch views directly.
            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            requestQueue.add(jsonArrayRequestGetProfile);
        }
    }

    // BACK BUTTON
    public void layBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A non-static inner class, so it can read the activity's listItemOpen and call the activity's
     * getDrawable.
     */
    class RecyclerViewAdapterFAQ extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        /**
         * Despite sharing the type's name, this refers to the activity's list passed in the
         * constructor.
         */
        private List<ListItemFAQ> ListItemFAQ;
        int previousPosition = 0;

        public RecyclerViewAdapterFAQ(List<ListItemFAQ> listItemFAQ, Context context) {
            this.ListItemFAQ = listItemFAQ;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_faq, parent, false);
            return new MenuItemViewHolder(view);
        }

        //this method is binding the data on the list
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) holder;
            menuItemViewHolder.txtQuestion.setText(ListItemFAQ.get(position).getFaq_question());
            menuItemViewHolder.txtAnswer.setText(ListItemFAQ.get(position).getFaq_answer());
            // A recycled row shows this position's own state, not the last row's.
            menuItemViewHolder.txtAnswer.setVisibility(listItemOpen.get(position) ? View.VISIBLE : View.GONE);
            menuItemViewHolder.imgAction.setImageDrawable(getDrawable(listItemOpen.get(position) ? R.drawable.ic_baseline_expand_less_24 : R.drawable.ic_baseline_expand_more_24));
            // The listener captures the position from bind time and updates both the holder's
            // views and the stored flag. A later rebind of the row therefore shows the same state.
            menuItemViewHolder.layOpen.setOnClickListener(v -> {
                if (listItemOpen.get(position) == true) {
                    menuItemViewHolder.txtAnswer.setVisibility(View.GONE);
                    menuItemViewHolder.imgAction.setImageDrawable(getDrawable(R.drawable.ic_baseline_expand_more_24));
                    listItemOpen.set(position, false);
                } else {
                    menuItemViewHolder.txtAnswer.setVisibility(View.VISIBLE);
                    menuItemViewHolder.imgAction.setImageDrawable(getDrawable(R.drawable.ic_baseline_expand_less_24));
                    listItemOpen.set(position, true);
                }
            });
            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            // The null guard returns 0 rows; in this activity the list is always the non-null
            // field.
            if (ListItemFAQ != null) return ListItemFAQ.size();
            return 0;
        }

        /**
         * Holds the row's views, looked up once per inflated row rather than on every bind.
         */
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtQuestion, txtAnswer;
            ImageView imgAction;
            RelativeLayout layOpen;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                imgAction = itemView.findViewById(R.id.imgAction);
                txtQuestion = itemView.findViewById(R.id.txtQuestion);
                txtAnswer = itemView.findViewById(R.id.txtAnswer);
                layOpen = itemView.findViewById(R.id.layOpen);
            }
        }
    }
}
