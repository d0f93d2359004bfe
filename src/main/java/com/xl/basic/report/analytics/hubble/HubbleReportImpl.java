/*
 * Forwards analytics events and shared parameters to HubbleAgent, which init configures first.
 * init sets the inherited sInited flag. It then initializes the agent with the app id, key and
 * channel, installs an upload configuration, and sets the server domain. reportEvent and
 * setSpecialCommonParams both check that flag. If init has not run, they print and post an
 * IllegalStateException, then still go on to call the agent.
 */
package com.xl.basic.report.analytics.hubble;

import android.content.Context;
import android.text.TextUtils;

import com.xl.basic.appcustom.AppCustom;
import com.xl.basic.appcustom.AppPackageInfo;
import com.xl.basic.report.analytics.ReportComponent;
import com.xl.basic.report.analytics.StatEvent;
import com.xl.basic.report.analytics.ThunderReport;
import com.xunlei.analytics.HubbleAgent;
import com.xunlei.analytics.config.AnalyticsReportConfigurationBuilder;

import java.util.HashMap;

public class HubbleReportImpl extends ReportComponent {
    @Override
    public void init(Context context) {
        // The flag is raised before the agent calls below, so it is already true even if one of
        // them throws.
        sInited = true;
        String channelId = AppPackageInfo.getChannelId(context);
        HubbleAgent.init(
                context,
                AppCustom.HUBBLE_APP_ID,
                AppCustom.HUBBLE_SECRET_KEY,
                channelId,
                AppPackageInfo.PRODUCT_ID,
                AppCustom.XL_ACCOUNT_APP_KEY);

        // The expiry is 15 × 24 × 3600 × 1000 = 1,296,000,000 ms, which still fits in an int. A
        // larger day count here would overflow before reaching the builder.
        HubbleAgent.mConfiguration = new AnalyticsReportConfigurationBuilder()
                .reportCheckInterval(60 * 1000)
                .batchUploadCount(5)
                .reportRetryCount(3)
                .deleteExpirationDayTime(15 * 24 * 3600 * 1000)
                .uploadInWifiOnly(false)
                .build();

        HubbleAgent.setServerDomain(AppCustom.HUBBLE_DOMAIN);
        HubbleAgent.setDebugMode(false);
    }

    @Override
    public void reportEvent(StatEvent event) {
        // A missing init is reported rather than fatal. Execution falls through, and the event is
        // still handed to the agent.
        if (!sInited) {
            IllegalStateException e = new IllegalStateException("Report component is not init yet. Did you call init() ???");
            e.printStackTrace();
            ThunderReport.postCatchedException(e);
        }
        if (event != null && !TextUtils.isEmpty(event.mEventId)) {
            // mExtraData is read without a null check, so a StatEvent must always carry a map,
            // possibly empty. An empty map picks the id-only overload.
            final boolean hasParams = event.mExtraData.size() != 0;
            if (hasParams) {
                HubbleAgent.onEvent(event.mEventId, event.mExtraData);
            } else {
                HubbleAgent.onEvent(event.mEventId);
            }
        }
    }

    @Override
    public void setSpecialCommonParams(HashMap<String, String> params) {
        if (!sInited) {
            IllegalStateException e = new IllegalStateException("Report component is not init yet. Did you call init() ???");
            e.printStackTrace();
            ThunderReport.postCatchedException(e);
        }
        // Like reportEvent, this passes the map through even when init has not run.
        HubbleAgent.setSpecialCommonParams(params);
    }
}
