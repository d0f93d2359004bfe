/*
 * Logs events to Firebase Analytics. init flags the component and obtains the FirebaseAnalytics
 * instance. setSpecialCommonParams adds entries to mCommonParams, and reportEvent builds a Bundle
 * from the event's extra data, overlays those common parameters and logs it under the event id.
 * Both methods that touch mCommonParams are synchronized on the instance.
 */
package com.xl.basic.report.analytics.google;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.report.analytics.ReportComponent;
import com.xl.basic.report.analytics.StatEvent;
import com.xl.basic.report.analytics.ThunderReport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GoogleReportImpl extends ReportComponent {

    /**
     * Entries persist across events; later calls add to or overwrite keys but never remove them.
     */
    public Bundle mCommonParams = new Bundle();

    /**
     * A null map leaves the bundle unchanged. A key already in the bundle is overwritten with the
     * map's string value.
     */
    public final void addMap2Bundle(Bundle bundle, Map<String, String> extraData) {
        if (extraData != null) {
            Set<String> keys = extraData.keySet();
            Iterator<String> iter = keys.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = extraData.get(key);
                bundle.putString(key, value);
            }
        }
    }

    @Override
    public void init(Context application) {
        sInited = true;

        FirebaseAnalytics
            .getInstance(XLApplicationBase.LAZY_LOAD.sInstance.mApplication.getApplicationContext());
    }

    @Override
    public synchronized void reportEvent(StatEvent event) {
        if (!sInited) {
            final Exception e = new IllegalStateException(
                "Report component is not init yet. Did you call init() ???");
            e.printStackTrace();
            ThunderReport.postCatchedException(e);
        }

        if (event == null || TextUtils.isEmpty(event.mEventId)) {
            return;
        }

        final Bundle bundle = new Bundle();
        addMap2Bundle(bundle, event.mExtraData);
        // Common parameters go in after the event data, so they win on a key clash. For example,
        // event "from"="a" with common "from"="b" logs "b".
        bundle.putAll(mCommonParams);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics
            .getInstance(XLApplicationBase.LAZY_LOAD.sInstance.mApplication.getApplicationContext());
        firebaseAnalytics.logEvent(event.mEventId, bundle);
    }

    @Override
    public synchronized void setSpecialCommonParams(HashMap<String, String> specialParams) {

        // As in reportEvent, a missing init is only reported, and the parameters are still stored.
        if (!sInited) {
            final Exception e = new IllegalStateException(
                "Report component is not init yet. Did you call init() ???");
            e.printStackTrace();
            ThunderReport.postCatchedException(e);
        }

        addMap2Bundle(mCommonParams, specialParams);
    }

}
