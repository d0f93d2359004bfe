// Stand-in for AppsFlyer (com.appsflyer): logs what it is given.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void setPreinstallAttribution(String mediaSource, String campaign, String siteId) {
        Log.i(TAG, "setPreinstallAttribution: mediaSource=" + mediaSource + " campaign=" + campaign + " siteId=" + siteId);
    }

    /**
     * This only logs, unlike AppsFlyer: nothing is tracked or sent and the listener is never
     * called.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init: devKey=" + devKey);
        return this;
    }

    public void startTracking(Application application, String devKey) {
        Log.i(TAG, "startTracking: devKey=" + devKey);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent: " + eventName + " " + eventValues);
    }
}
