/*
 * Hands out one shared Volley queue: the first getInstance call builds it, and later calls return
 * the same one.
 */
package com.cyvelio.Service;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the whole app, made on first use from the application context, so the
 * background service does not start a new queue at every poll.
 */
public class SingletonRequestQueue {
    private static SingletonRequestQueue instance;
    private final RequestQueue requestQueue;

    private SingletonRequestQueue(Context context) {
        // The application context is used, so the queue keeps no activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized, so two threads calling it first at the same moment cannot build two queues.
     * After the first call, the context argument is ignored.
     */
    public static synchronized SingletonRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new SingletonRequestQueue(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
