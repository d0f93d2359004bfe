/*
 * One shared instance collects install attribution as it arrives; each build produces a fresh map
 * of ids and channel, plus the media source when it is known.
 */
package com.xl.basic.report.analytics;

import android.content.Context;

import com.xl.basic.appcustom.AppPackageInfo;

import java.util.HashMap;
import java.util.Map;

/** The parameters every report carries: the app, the device and the install's attribution. */
public class CommonReportParams {
    public static class InstanceHolder {
        public static final CommonReportParams sInstance = new CommonReportParams();
    }

    public final HashMap<String, String> mInstallConversionData = new HashMap<>();

    /**
     * Merges rather than replaces, so a later load adds new keys and overwrites the ones it
     * repeats; a null load changes nothing.
     */
    public void onInstallConversionDataLoaded(Map<String, String> data) {
        if (data != null) {
            mInstallConversionData.putAll(data);
        }
    }

    public HashMap<String, String> build(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", String.valueOf(AppPackageInfo.getProductId()));
        params.put("package_name", context.getPackageName());
        params.put("channel_id", AppPackageInfo.getChannelId(context));
        params.put("device_id", ThunderReport.getHubbleDeviceId(context));
        // media_source is added only once the attribution data has supplied it.
        String mediaSource = mInstallConversionData.get("media_source");
        if (mediaSource != null) {
            params.put("media_source", mediaSource);
        }
        return params;
    }
}
