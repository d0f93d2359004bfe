// Stand-in for Glide (com.bumptech.glide): one instance per application, handing out the app's request manager.
package com.bumptech.glide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.midevel.vpn.glide.GlideRequests;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Glide {
    private static Glide sGlide;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final ExecutorService executor = Executors.newCachedThreadPool();
    private final RequestManager requestManager;

    private Glide(Context context) {
        requestManager = new GlideRequests(this, null, null, context);
    }

    private static synchronized Glide get(Context context) {
        if (sGlide == null) {
            sGlide = new Glide(context.getApplicationContext());
        }
        return sGlide;
    }

    public static RequestManager with(View view) {
        // All views share one app-wide manager, while Glide ties requests to the view's activity
        // or fragment lifecycle.
        return get(view.getContext()).requestManager;
    }
}
