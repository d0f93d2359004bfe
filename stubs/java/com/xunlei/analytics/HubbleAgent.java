// Stand-in for Hubble analytics (com.xunlei.analytics): logs each event with its parameters and the common parameters.
package com.xunlei.analytics;

import android.content.Context;
import android.util.Log;

import com.xunlei.analytics.config.AnalyticsReportConfiguration;

import java.util.HashMap;

public class HubbleAgent {
    private static final String TAG = "HubbleAgent";
    public static AnalyticsReportConfiguration mConfiguration;
    private static HashMap<String, String> sCommonParams = new HashMap<>();

    /**
     * Nothing is configured here: init, setServerDomain and setDebugMode only log, and no event is
     * ever sent anywhere.
     */
    public static void init(Context context, String appId, String secretKey, String channelId, int productId, String appKey) {
        Log.i(TAG, "init: appId=" + appId + " channelId=" + channelId + " productId=" + productId);
    }

    public static void setServerDomain(String domain) {
        Log.i(TAG, "setServerDomain: " + domain);
    }

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode: " + debug);
    }

    public static void setSpecialCommonParams(HashMap<String, String> params) {
        sCommonParams = new HashMap<>(params);
        Log.i(TAG, "setSpecialCommonParams: " + sCommonParams);
    }

    public static void onEvent(String eventId) {
        onEvent(eventId, new HashMap<>());
    }

    public static void onEvent(String eventId, HashMap<String, String> params) {
        Log.i(TAG, "onEvent: " + eventId + " " + params + " common=" + sCommonParams);
    }
}
