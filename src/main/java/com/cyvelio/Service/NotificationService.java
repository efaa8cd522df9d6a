/*
 * Runs as a started, sticky background service that polls a web backend every minute for changes
 * to the logged-in client's orders and payout requests, and shows each new change as a local
 * notification. onStartCommand cancels any pending loops and starts two self-rescheduling loops
 * kept in static Handler fields. On each minute tick, changeStateCommand and changeStateRequest
 * post the CLIENT_ID, parse the JSON reply and call showNotification. Each notification is
 * followed by an update request, which is what stops the same change from being reported again.
 * All requests go through queues obtained from SingletonRequestQueue, and the client data comes
 * from the "DataSaved" preferences.
 */
package com.cyvelio.Service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvelio.Classes.CheckInternetConnection;
import com.cyvelio.DashboardActivity;
import com.cyvelio.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {
    /**
     * All of these are filled from SingletonRequestQueue inside the loop methods. The update
     * methods use requestQueue3 and requestQueue7, which only runNotificationServiceOneMinute
     * sets, so those methods depend on that loop having run first.
     */
    RequestQueue requestQueue, requestQueue1, requestQueue2, requestQueue3, requestQueue7, requestQueue8;
    /**
     * Static so that every instance, including one recreated under START_STICKY, cancels the same
     * pending callbacks; each run overwrites both fields with the pair it has just scheduled.
     */
    static Handler handlerOneMinute;
    static Runnable myRunnableOneMinute;

    static Handler handlerOneHour;
    static Runnable myRunnableOneHour;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    CheckInternetConnection checkInternetConnection;
    Boolean connecting;

    public NotificationService() {
    }

    /**
     * Keeps no state and ignores the context; the platform creates services through the
     * no-argument constructor.
     */
    public NotificationService(Context applicationContext) {

    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new start replaces the polling loops already scheduled, so they don't multiply.
        stopPolling();
        runNotificationServiceOneMinute();
        runNotificationServiceOneHour();

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and restarts both loops.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopPolling();
        super.onDestroy();
    }

    private void stopPolling() {
        // Only the most recent Runnable can be pending, because each run schedules its successor
        // and then replaces both fields, so removing the current pair stops the loop.
        if (handlerOneMinute != null) handlerOneMinute.removeCallbacks(myRunnableOneMinute);
        if (handlerOneHour != null) handlerOneHour.removeCallbacks(myRunnableOneHour);
    }

    private void runNotificationServiceOneMinute() {
        requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue2 = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue3 = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue8 = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue7 = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        // Re-read on every pass, so a logout or a newly saved CLIENT_ID takes effect on the next
        // minute.
        sharedPreferences = getApplicationContext().getSharedPreferences("DataSaved", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        //
        checkInternetConnection = new CheckInternetConnection(this);
        // When the device is offline or no session is saved, the requests below are skipped but
        // the loop is still rescheduled, so polling resumes on its own once both conditions hold.
        connecting = checkInternetConnection.isConnectingToInternet();
        //
        if (connecting && sharedPreferences.getBoolean("SESSION", false)) {

            changeStateCommand();
            changeStateRequest();

        }

        // new Handler() binds to the calling thread's Looper; onStartCommand runs on the main
        // thread, and every later run is posted back to it.
        handlerOneMinute = new Handler();
        myRunnableOneMinute = new Runnable() {
            @Override
            public void run() {
                runNotificationServiceOneMinute();
            }
        };
        // Each pass schedules exactly one next pass, 60000 ms after sending its requests and
        // without waiting for their responses, so slow replies can overlap the next poll.
        handlerOneMinute.postDelayed(myRunnableOneMinute, 60000);// 60000 milliseconds = 1 minute
    }

    /**
     * Refreshes the preference and connectivity fields and reschedules itself every 3600000 ms; it
     * sends no request of its own.
     */
    private void runNotificationServiceOneHour() {
        requestQueue1 = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        //
        sharedPreferences = getApplicationContext().getSharedPreferences("DataSaved", MODE_PRIVATE);
        //
        checkInternetConnection = new CheckInternetConnection(this);
        connecting = checkInternetConnection.isConnectingToInternet();

        handlerOneHour = new Handler();
        myRunnableOneHour = new Runnable() {
            @Override
            public void run() {
                runNotificationServiceOneHour();
            }
        };
        handlerOneHour.postDelayed(myRunnableOneHour, 3600000); // 3600000 milliseconds = 1 hour
    }

    /**
     * Posts NOTIFICATION_ID and STATE and ignores the outcome; both listeners are empty, so a
     * failed update is neither logged nor retried.
     */
    private void updateStateNotification(int notification_id, int state) {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Valleyshop/updateStateNotification",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<String, String>();

                hashMap.put("NOTIFICATION_ID", notification_id + "");
                hashMap.put("STATE", state + "");

                return hashMap;
            }
        };
        requestQueue3.add(stringRequest);

    }

    /**
     * Fetches the client's order rows and decides, for each row, which change to report from the
     * state_0, state_2, state_3 and state_4 flags and from st. Each branch posts back the same
     * value it compares st against (0, 2, 3 or 4), so once the backend returns that value as st,
     * the branch stays silent.
     */
    private void changeStateCommand() {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Valleyshop/selectAllNotification",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The backend answers with the plain text no_data when there is nothing to
                        // report. Any other reply must be a JSON array whose first object holds
                        // all_data; otherwise the JSONException handler drops the rest of the
                        // batch, after any rows already shown.
                        if (!response.trim().equalsIgnoreCase("no_data")) {
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                JSONObject jsonObjectQueryResult = jsonArray.getJSONObject(0);
                                // Pour récupérer une propriété de type tableau JSON
                                JSONArray jsonArrayQueryResult = jsonObjectQueryResult.getJSONArray("all_data");
                                // On peut ensuite boucler sur les éléments du tableau JSON, en connaissant sa taille
                                for (int i = 0; i < jsonArrayQueryResult.length(); i++) {
                                    JSONObject jsonObjectData = jsonArrayQueryResult.getJSONObject(i);

                                    int notification_id = jsonObjectData.getInt("notification_id");

                                    int command_id = jsonObjectData.getInt("command_id");
                                    int state_0 = jsonObjectData.getInt("state_0");

                                    int state_2 = jsonObjectData.getInt("state_2");

                                    int state_3 = jsonObjectData.getInt("state_3");

                                    int state_4 = jsonObjectData.getInt("state_4");

                                    String message = jsonObjectData.getString("message");

                                    int st = jsonObjectData.getInt("st");
                                    int order_state = jsonObjectData.getInt("state");

                                    // org.json's getString returns the text "null" for a JSON
                                    // null, so it is cleared here rather than appended to the
                                    // notification text.
                                    if (message.trim().equalsIgnoreCase("null")) {
                                        message = "";
                                    }

                                    // Rows whose state is -1 or -2 are skipped entirely, whatever
                                    // their flags say.
                                    if (order_state != -1 && order_state != -2) {

                                        if (state_0 == 1 && st != 0)
                                        {
                                            // The number shown is command_id * 2513, so command_id
                                            // 4 appears as 10052. The branches are independent
                                            // ifs, so a row that matches several in one pass gets
                                            // several notifications with the same title and ID,
                                            // and only the last one stays visible.
                                            showNotification("يوجد جديد حول طلبك رقم " + (command_id * 2513),
                                                    " تم رفض طلبك\n" + message, i, 1);
                                            updateStateNotification(notification_id, 0);
                                        }
                                        //
                                        if (state_2 == 1 && state_3 == 0 && st != 2)
                                        {
                                            // Example: state_2 = 1, state_3 = 0 and st = 0 pass
                                            // this test, so this branch's text is shown and 2 is
                                            // posted; the next poll then returns st = 2, and the
                                            // row stays silent until state_3 becomes 1.
                                            showNotification("يوجد جديد حول طلبك رقم " + (command_id * 2513),
                                                    "  تم تأكيد طلبك بنجاح\n" + message, i, 1);
                                            updateStateNotification(notification_id, 2);
                                        }
                                        //
                                        if (state_3 == 1 && state_4 == 0 && st != 3) {
                                            showNotification("يوجد جديد حول طلبك رقم " + (command_id * 2513),
                                                    " طلبك قيد الشحن\n" + message, i, 1);
                                            updateStateNotification(notification_id, 3);
                                        }
                                        //

                                        if (state_4 == 1 && st != 4 && st != 5) {
                                            // Both st = 4 and st = 5 suppress this branch, so
                                            // either value counts as already reported.
                                            showNotification("تهانينا \uD83D\uDC4F",
                                                    "تم تسليم طلبك رقم " + (command_id * 2513) + " بنجاح\n" + message, i, 1);
                                            updateStateNotification(notification_id, 4);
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
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<String, String>();

                // Falls back to 0 when no CLIENT_ID is saved.
                hashMap.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");

                return hashMap;
            }
        };
        requestQueue2.add(stringRequest);
    }

    /**
     * Fetches the client's payout request rows and notifies once for each row whose payed is -1 or
     * 1 with seen 0, then passes that row's request_id to updateStateRequest.
     */
    private void changeStateRequest() {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Valleyshop/selectAllRequest",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (!response.trim().equalsIgnoreCase("no_data")) {
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                JSONObject jsonObjectQueryResult = jsonArray.getJSONObject(0);
                                // Pour récupérer une propriété de type tableau JSON
                                JSONArray jsonArrayQueryResult = jsonObjectQueryResult.getJSONArray("all_data");
                                // On peut ensuite boucler sur les éléments du tableau JSON, en connaissant sa taille
                                for (int i = 0; i < jsonArrayQueryResult.length(); i++) {
                                    JSONObject jsonObjectData = jsonArrayQueryResult.getJSONObject(i);

                                    int request_id = jsonObjectData.getInt("request_id");
                                    int payed = jsonObjectData.getInt("payed");
                                    int seen = jsonObjectData.getInt("seen");

                                    String message = jsonObjectData.getString("note");

                                    if (message.trim().equalsIgnoreCase("null")) {
                                        message = "";
                                    }

                                    // Example: a row with payed = 1, seen = 0 and request_id 3
                                    // gets the second message under a title showing 7539 (3 *
                                    // 2513), and 3 is posted back; rows with payed 0 or a nonzero
                                    // seen are passed over.
                                    if (payed == -1 && seen == 0)
                                    {
                                        showNotification("يوجد جديد في الصفقة " + (request_id * 2513),
                                                "نعتذر، تم رفض طلبك لسحب العمولة وسيتم الاتصال بك قريبا لإعلامك بالسبب.\n" + message, i, 1);
                                        updateStateRequest(request_id);
                                    }

                                    if (payed == 1 && seen == 0)
                                    {
                                        showNotification("يوجد جديد في الصفقة " + (request_id * 2513),
                                                "تم إرسال أموالك إلى حساب الـ CCP بنجاح\n" + message, i, 1);
                                        updateStateRequest(request_id);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<String, String>();

                hashMap.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");

                return hashMap;
            }
        };
        requestQueue8.add(stringRequest);
    }

    /**
     * Sends only REQUEST_ID; both listeners are empty, so the outcome is not observed.
     */
    private void updateStateRequest(int request_id) {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Valleyshop/updateStateRequest",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<String, String>();

                hashMap.put("REQUEST_ID", request_id + "");

                return hashMap;
            }
        };
        requestQueue7.add(stringRequest);

    }

    /**
     * notificationID is the row's index in its list and also becomes the badge number through
     * setNumber, so the first row carries 0.
     */
    private void showNotification(String title, String message, int notificationID, int seen) {
        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message + "");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "CASA SHOP")
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(bigTextStyle)
                .setSmallIcon(R.drawable.ic_logo_v2)
                .setColor(getResources().getColor(R.color.color))
                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0 /* Request code */, intent, 0))
                .setNumber(notificationID)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());

        // The ID is the row's index in its list; the title, which names the order or the request, tags it,
        // so news of an order and of a payment request at the same index don't replace each other.
        notificationManagerCompat.notify(title, notificationID /* ID of notification */, builder.build());

    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }
}
