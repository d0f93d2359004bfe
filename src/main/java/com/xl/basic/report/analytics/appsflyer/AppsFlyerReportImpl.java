/*
 * Forwards analytics events to the AppsFlyer SDK. init must run first: it marks the component as
 * initialized and applies preinstall attribution from the channel's "af_preinstall" extra. It also
 * registers a listener that passes install conversion data to CommonReportParams, then starts
 * tracking. reportEvent copies the event's extra data and sends it with the event id, using the
 * configuration context when one is set.
 */
package com.xl.basic.report.analytics.appsflyer;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.xl.basic.appcustom.AppCustom;
import com.xl.basic.appcustom.AppPackageInfo;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.report.analytics.CommonReportParams;
import com.xl.basic.report.analytics.ReportComponent;
import com.xl.basic.report.analytics.StatEvent;
import com.xl.basic.report.analytics.ThunderReport;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerReportImpl extends ReportComponent {

    @Override
    public void init(Context application) {
        // reportEvent checks this flag to detect a missing init call.
        sInited = true;

        org.json.JSONObject campaignIdObject =
                AppPackageInfo.getChannelExtra("af_preinstall");
        if (campaignIdObject != null) {
            String name = campaignIdObject.optString("campaign");
            String id = campaignIdObject.optString("siteId");
            String source = campaignIdObject.optString("mediaSource");
            // Attribution is set only when both the media source and the site id are non-empty.
            // The campaign name may be empty, because optString returns an empty string for a
            // missing key.
            if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(id)) {
                AppsFlyerLib.getInstance().setPreinstallAttribution(source, name, id);
            }
        }

        AppsFlyerConversionListener convListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> data) {
                // Only install conversion data is used; the other three callbacks ignore what they
                // receive.
                CommonReportParams.InstanceHolder.sInstance.onInstallConversionDataLoaded(data);
            }

            @Override
            public void onInstallConversionFailure(String s) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
            }

            @Override
            public void onAttributionFailure(String s) {
            }
        };
        AppsFlyerLib.getInstance().init(AppCustom.APPSFLAYER_KEY,
                convListener, application);
        // Tracking is started with the application object held by XLApplicationBase, while init
        // above received the context passed in.
        AppsFlyerLib.getInstance().startTracking(XLApplicationBase.LAZY_LOAD.sInstance.mApplication, null);
    }

    @Override
    public void reportEvent(StatEvent event) {
        // A missing init is only logged and reported; the event is still sent below.
        if (!sInited) {
            final Exception e = new IllegalStateException("Report component is not init yet. Did you call init() ???");
            e.printStackTrace();
            ThunderReport.postCatchedException(e);
        }

        if (event == null || TextUtils.isEmpty(event.mEventId)) {
            return;
        }

        // When the event has no extra data, a null map is passed instead of an empty one.
        // Otherwise the entries are copied into a Map<String, Object>, which is the type
        // trackEvent takes.
        boolean hasExtraData = event.mExtraData.size() != 0;
        Map<String, Object> extraData = null;
        if (hasExtraData) {
            extraData = new HashMap<>(event.mExtraData.size());
            extraData.putAll(event.mExtraData);
        }

        XLApplicationBase app = XLApplicationBase.LAZY_LOAD.sInstance;
        // The configuration context is preferred when present; otherwise the application is used.
        Context context = app.mConfigurationContext == null ? app.mApplication : app.mConfigurationContext;
        AppsFlyerLib.getInstance().trackEvent(context, event.mEventId, extraData);
    }
}
