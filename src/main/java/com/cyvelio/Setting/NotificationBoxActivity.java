/*
 * Shows the signed-in client's notification list and marks those notifications as seen on the
 * server. onCreate checks connectivity once. Offline, it shows a retry panel whose click re-checks
 * and calls getNotification; online, it calls getNotification directly. In both cases it then
 * posts a seen update for the stored CLIENT_ID without waiting for the list. getNotification posts
 * a fetch, parses the JSON reply into the shared listItemNotification list and hands that list to
 * RecyclerViewAdapter, which renders one row per item. Four views take turns as the visible state:
 * the progress panel layPro, the retry panel layCheck, the empty panel layNoData and the list
 * itself.
 */
package com.cyvelio.Setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvelio.Classes.CheckInternetConnection;
import com.cyvelio.Listitem.ListItemNotification;
import com.cyvelio.R;
import com.cyvelio.Service.SingletonRequestQueue;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBoxActivity extends AppCompatActivity {
    /**
     * Opened in onCreate on the "DataSaved" file; here it is only read, for CLIENT_ID.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Holds the latest connectivity result only; each check overwrites it, so it is not a live
     * state.
     */
    Boolean connecting;
    CheckInternetConnection checkInternetConnection;

    RecyclerView recyclerView;
    /**
     * Every adapter that getNotification creates keeps a reference to this one list, so clearing
     * and refilling it here is what changes the rows.
     */
    List<ListItemNotification> listItemNotification = new ArrayList<>();
    RecyclerViewAdapter recyclerViewAdapter;
    GridLayoutManager gridLayoutManager;

    LinearLayout layCheck;
    LinearLayout layNoData;
    TextView txtCheck;
    RelativeLayout layPro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces left-to-right layout even under a right-to-left locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_notification_box);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sharedPreferences = getSharedPreferences("DataSaved", Context.MODE_PRIVATE);

        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        connecting = checkInternetConnection.isConnectingToInternet();

        layCheck = findViewById(R.id.layCheck);
        layNoData = findViewById(R.id.layNoData);
        layPro = findViewById(R.id.layPro);
        txtCheck = findViewById(R.id.txtCheck);

        recyclerView = findViewById(R.id.recyclerView);
        // The number of rows changes but the RecyclerView's own size does not, so item updates
        // need not resize the view.
        recyclerView.setHasFixedSize(true);
        // A one-column grid, so rows stack like a vertical list.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Offline at start: the fetch is skipped and the retry panel is shown, and the list only
        // loads once a click on txtCheck finds a connection.
        if (!connecting) {
            recyclerView.setVisibility(View.GONE);
            layPro.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);
            txtCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks again at click time, and shows layPro before getNotification so
                    // progress is visible while the request is in flight.
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting) {
                        recyclerView.setVisibility(View.GONE);
                        layCheck.setVisibility(View.GONE);
                        layPro.setVisibility(View.VISIBLE);
                        getNotification();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {
            getNotification();
        }

        // Mark the client's notifications as seen
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://shop.example/index.php/Shop/updateSeenNotification",
                new Response.Listener<String>() {
                    // Reply and failure are both ignored, and the request is queued whatever the
                    // connectivity check found, so it never changes what the screen shows.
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
                // getInt returns 0 when no CLIENT_ID is stored, so "0" is sent; a stored 42 is
                // sent as "42".
                params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                return params;
            }

        };
        // Nothing waits for either reply, so when online the list fetch queued just before may be
        // answered before or after the seen flags change on the server.
        SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
    }

    /**
     * Builds a fresh adapter over the shared list. If online, it posts CLIENT_ID with TYPE "0" and
     * switches panels from the reply; if offline, it shows the retry panel. Retry clicks call this
     * method again, so each retry replaces the adapter but keeps the same list.
     */
    private void getNotification() {
        recyclerViewAdapter = new RecyclerViewAdapter(listItemNotification, this);
        recyclerView.setAdapter(recyclerViewAdapter);

        // Checked on every call rather than trusting the caller's earlier result, since retry
        // handlers reach this method after their own check.
        connecting = checkInternetConnection.isConnectingToInternet();
        if (!connecting) {
            layPro.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);
            txtCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting) {
                        layPro.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        layCheck.setVisibility(View.GONE);
                        getNotification();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection),
                                Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } else {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://shop.example/index.php/Shop/selectNotificationBox",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // The server reports an empty box as the plain text "no_data",
                            // compared ignoring case and outer whitespace, instead of sending
                            // JSON.
                            if (response.trim().equalsIgnoreCase("no_data")) {
                                layPro.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                layCheck.setVisibility(View.GONE);
                                layNoData.setVisibility(View.VISIBLE);
                            } else  {
                                layPro.setVisibility(View.GONE);
                                layNoData.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                layCheck.setVisibility(View.GONE);
                                // Cleared before parsing so that a retry replaces the rows of an
                                // earlier fetch instead of appending to them.
                                listItemNotification.clear();
                                try {
                                    JSONArray jsonArray = new JSONArray(response);
                                    // The reply is expected as an array whose first element holds
                                    // the rows under "all_data". For example,
                                    // [{"all_data":[{...},{...}]}] gives two rows, while an empty
                                    // outer array or a missing key throws JSONException.
                                    jsonArray = jsonArray.getJSONObject(0).getJSONArray("all_data");

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject object = jsonArray.getJSONObject(i);

                                        // Every field is required, because getInt and getString
                                        // throw on a missing key or a wrong type, which ends the
                                        // loop at that row.
                                        int notification_box_id = object.getInt("notification_box_id");
                                        int client_id = object.getInt("client_id");
                                        String notification_title = object.getString("notification_title");
                                        String notification = object.getString("notification");
                                        int seen = object.getInt("seen");
                                        int type = object.getInt("type");
                                        String updated_at = object.getString("updated_at");
                                        String created_at = object.getString("created_at");

                                        listItemNotification.add(new ListItemNotification(notification_box_id,
                                                client_id, notification_title, notification, seen, type, updated_at,created_at));
                                    }
                                    // Called once after the loop rather than once per added row.
                                    recyclerViewAdapter.notifyDataSetChanged();

                                } catch (JSONException e) {
                                    // Parse failures are only logged, and no panel change follows.
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Network and server errors land here, apart from the "no_data" case.
                            // The retry panel is shown, and txtCheck gets a fresh listener that
                            // retries through getNotification.
                            layPro.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            layNoData.setVisibility(View.GONE);
                            layCheck.setVisibility(View.VISIBLE);
                            txtCheck.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    connecting = checkInternetConnection.isConnectingToInternet();
                                    if (connecting) {
                                        layPro.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                        layCheck.setVisibility(View.GONE);
                                        getNotification();
                                    } else {
                                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection),
                                                Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                    // This screen always asks for TYPE "0".
                    params.put("TYPE", "0");
                    return params;
                }
            };
            SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);

        }
    }

    /**
     * Public with a single View parameter, the form a layout onClick attribute needs; it just
     * performs the back action.
     */
    public void layBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Holds the given list by reference, so changes the activity makes to listItemNotification
     * reach the rows after notifyDataSetChanged.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        int previousPosition = 0;
        Context context;
        private List<ListItemNotification> listItemNotification;

        public RecyclerViewAdapter(List<ListItemNotification> listItemNotification, Context context) {

            this.listItemNotification = listItemNotification;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself; the parent
            // is passed only so layout params resolve.
            View mView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_notification, parent, false);
            return new MenuItemViewHolder(mView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder itemHolder, final int position) {
            // The cast holds because onCreateViewHolder only ever creates MenuItemViewHolder.
            final MenuItemViewHolder holder = (MenuItemViewHolder) itemHolder;

            holder.txtNotificationTitle.setText(listItemNotification.get(position).getNotification_title());
            holder.txtNotification.setText(listItemNotification.get(position).getNotification());
            // Shows the server's created_at text as is; updated_at is stored in the item but not
            // displayed.
            holder.txtDate.setText(listItemNotification.get(position).getCreated_at());

            // Icon depends on the notification type
            if (listItemNotification.get(position).getType() == 1) {
                // Types 1 to 4 each map to their own icon URL. DATA keeps the downloaded source on
                // disk and the memory cache stays on, so scrolling back to a row reuses the loaded
                // image.
                Glide.with(getApplicationContext())
                        .load("https://shop.example/Images/cas_1.png")
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .skipMemoryCache(false)
                        .into(holder.circleImageView);
            } else if (listItemNotification.get(position).getType() == 2) {
                Glide.with(getApplicationContext())
                        .load("https://shop.example/Images/cas_2.png")
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .skipMemoryCache(false)
                        .into(holder.circleImageView);
            } else if (listItemNotification.get(position).getType() == 3) {
                Glide.with(getApplicationContext())
                        .load("https://shop.example/Images/cas_3.png")
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .skipMemoryCache(false)
                        .into(holder.circleImageView);
            } else if (listItemNotification.get(position).getType() == 4) {
                Glide.with(getApplicationContext())
                        .load("https://shop.example/Images/cas_4.png")
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .skipMemoryCache(false)
                        .into(holder.circleImageView);
            }

            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list.
            return listItemNotification != null ? listItemNotification.size() : 0;
        }

        /**
         * Looks up the four row views once per inflated row, so binding does not repeat
         * findViewById.
         */
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            CircleImageView circleImageView;
            TextView txtNotificationTitle;
            TextView txtNotification;
            TextView txtDate;

            public MenuItemViewHolder(View itemView) {
                super(itemView);

                circleImageView = itemView.findViewById(R.id.circleImageView);
                txtNotificationTitle = itemView.findViewById(R.id.txtNotificationTitle);
                txtNotification = itemView.findViewById(R.id.txtNotification);
                txtDate = itemView.findViewById(R.id.txtDate);
            }
        }

    }
}
