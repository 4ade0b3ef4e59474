/*
 * Keeps one Volley request queue for the whole process, built lazily from the application context;
 * init must run before getRequestQueue, which otherwise returns null.
 */
package com.talrilia.boxtv.Activity.NetworkOperation;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley RequestQueue.
 */
public class MyVolley {

    private static RequestQueue mRequestQueue;

    public static void init(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
