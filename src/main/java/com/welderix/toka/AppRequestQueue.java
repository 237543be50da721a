package com.welderix.toka;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application's one Volley request queue, which every screen adds its JSON requests to, so
 * that no request starts a queue, and its dispatcher threads, of its own.
 */
public final class AppRequestQueue {

    private static Context application;
    private static RequestQueue queue;

    private AppRequestQueue() {}

    public static synchronized RequestQueue get(Context ctx) {
        if (queue == null || application != ctx.getApplicationContext()) {
            application = ctx.getApplicationContext();
            queue = Volley.newRequestQueue(application);
        }
        return queue;
    }
}
