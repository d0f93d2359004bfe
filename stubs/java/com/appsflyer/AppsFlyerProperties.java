// Stand-in for AppsFlyer (com.appsflyer): properties; no install referrer is known here.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerProperties {
    private static final AppsFlyerProperties sInstance = new AppsFlyerProperties();

    public static AppsFlyerProperties getInstance() {
        return sInstance;
    }

    public String getReferrer(Context context) {
        return null;
    }
}
