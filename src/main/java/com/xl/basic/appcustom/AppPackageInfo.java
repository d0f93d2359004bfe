/*
 * Reads the package name, channel and channel extras of the running application, along with device
 * ids, through XLApplicationBase's application or a given context. Meta-data lookups go through
 * getMetaData, which turns a missing package or missing meta-data into an empty bundle. Callers
 * therefore get null values rather than exceptions.
 */
package com.xl.basic.appcustom;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.report.analytics.ThunderReport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facts about the installed package; channel values come from the manifest's meta-data.
 */
public class AppPackageInfo {
    public static final int PRODUCT_ID = 22005;

    public static String getPackageName() {
        return XLApplicationBase.getApplication().getPackageName();
    }

    public static int getProductId() {
        return PRODUCT_ID;
    }

    public static String getChannelId() {
        return getChannelId(XLApplicationBase.getApplication());
    }

    public static String getChannelId(Context context) {
        String channel = getMetaData(context).getString("CHANNEL_ID");
        // Falls back to "official" when the manifest has no CHANNEL_ID string.
        return channel == null ? "official" : channel;
    }

    /**
     * The JSON object kept under the meta-data key, or null when there is none.
     */
    public static JSONObject getChannelExtra(String key) {
        String json = getMetaData(XLApplicationBase.getApplication()).getString(key);
        try {
            // A missing key and text that isn't a JSON object both give null.
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getHubbleDeviceId(Context context) {
        return ThunderReport.getHubbleDeviceId(context);
    }

    /**
     * Empty where the system does not give the IMEI to this app.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei throws SecurityException without the needed permission; the catch turns that
            // into an empty string.
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    private static Bundle getMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none; Bundle.EMPTY keeps getString
            // returning null rather than failing.
            return metaData == null ? Bundle.EMPTY : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return Bundle.EMPTY;
        }
    }
}
