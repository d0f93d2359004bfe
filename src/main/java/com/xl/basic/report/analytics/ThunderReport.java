/*
 * Static entry points for analytics. init sends setup and the common parameters to every component
 * once per process, and ReportComponents passes each call on to the three services in list order.
 * appendCommonParams fills in an event's missing common fields, and getHubbleDeviceId also
 * supplies the device id that request headers use.
 */
package com.xl.basic.report.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.report.analytics.appsflyer.AppsFlyerReportImpl;
import com.xl.basic.report.analytics.google.GoogleReportImpl;
import com.xl.basic.report.analytics.hubble.HubbleReportImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/** Hands each event to the Hubble, Google and AppsFlyer components, set up once. */
public class ThunderReport {
    public static boolean sDebugMode = false;
    public static final ReportComponents sReportComponents = new ReportComponents();
    private static boolean sInitDone;

    public static class ReportComponents extends ReportComponent {
        public final List<ReportComponent> mComponents =
                Arrays.asList(new HubbleReportImpl(), new GoogleReportImpl(), new AppsFlyerReportImpl());

        @Override
        public void init(Context application) {
            for (ReportComponent component : mComponents) {
                component.init(application);
            }
        }

        @Override
        public void reportEvent(StatEvent event) {
            for (ReportComponent component : mComponents) {
                component.reportEvent(event);
            }
        }

        @Override
        public void setSpecialCommonParams(HashMap<String, String> params) {
            for (ReportComponent component : mComponents) {
                component.setSpecialCommonParams(params);
            }
        }
    }

    public static synchronized boolean shouldInit() {
        return !sInitDone;
    }

    public static synchronized void init() {
        if (sInitDone) {
            return;
        }
        // The flag is set before the components run, so if one of them throws, a later init call
        // does not retry them.
        sInitDone = true;
        // XLApplicationBase must already hold the application; otherwise getApplication returns
        // null and this line throws.
        Context context = XLApplicationBase.getApplication().getApplicationContext();
        sReportComponents.init(context);
        sReportComponents.setSpecialCommonParams(CommonReportParams.InstanceHolder.sInstance.build(context));
    }

    public static void appendCommonParams(StatEvent event) {
        Context context = XLApplicationBase.getApplication().getApplicationContext();
        // putIfAbsent keeps any value the event already set; for example, an event with its own
        // device_id keeps it, and the other common keys are added.
        CommonReportParams.InstanceHolder.sInstance.build(context).forEach(event.mExtraData::putIfAbsent);
    }

    public static void postCatchedException(Throwable e) {
        Crashlytics.logException(e);
    }

    /** A random id made on first use and kept in the app's settings. */
    public static synchronized String getHubbleDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("hubble_device", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        // Only the first call writes; later calls read the stored id, and the lock keeps two first
        // calls from making different ids.
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
