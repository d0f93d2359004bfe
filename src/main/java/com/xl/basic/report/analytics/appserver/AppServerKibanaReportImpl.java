/*
 * Sends analytics events as JSON POST requests to the app server's event-report endpoint through
 * Volley. reportEventToKibana adds the common parameters on the caller's thread. It then moves to
 * the single-thread report executor, which builds the JSON body and adds a KibanaReportRequest to
 * a shared queue that is created on first use. Responses and errors go to listeners whose bodies
 * are empty, so the caller never learns the outcome.
 */
package com.xl.basic.report.analytics.appserver;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.xl.basic.appcustom.AppCustom;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.concurrent.XLThreadPool;

import com.xl.basic.report.analytics.StatEvent;
import com.xl.basic.report.analytics.ThunderReport;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;

public class AppServerKibanaReportImpl {

    public static final String API_REPORT_URL =
            AppCustom.XL_PRODUCT_API_BASE_URL + "/api/event_report/v1/vidhunter/event/report";

    private static RequestQueue sReportRequestQueue;

    /**
     * Synchronized so that two threads calling this for the first time cannot each create a queue.
     * The queue is built from the application context rather than a shorter-lived one.
     */
    private static synchronized RequestQueue getReportRequestQueue() {
        if (sReportRequestQueue == null) {
            sReportRequestQueue = Volley.newRequestQueue(
                    XLApplicationBase.LAZY_LOAD.sInstance.mApplication.getApplicationContext());
        }
        return sReportRequestQueue;
    }

    public static void reportEventToKibana(StatEvent event) {
        // The common parameters are added before the hand-off, so they are already in mExtraData
        // when the runnable reads it.
        ThunderReport.appendCommonParams(event);

        XLThreadPool.ForReport.sSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                org.json.JSONObject reportJson = new org.json.JSONObject();
                try {
                    HashMap<String, String> extraData = event.mExtraData;

                    String event_id = event.mEventId;
                    reportJson.put("report_time", System.currentTimeMillis());
                    // The event class is always 1 for events sent through this path.
                    reportJson.put("event_class", 1);
                    reportJson.put("event_name", event_id);

                    org.json.JSONArray attributesArray = new org.json.JSONArray();
                    attributesArray.put(extraData.get("attribute1"));
                    reportJson.put("attributes", attributesArray);

                    org.json.JSONObject ext_data = new org.json.JSONObject();
                    for (String key : extraData.keySet()) {
                        String value = extraData.get(key);
                        // Locale.ROOT keeps lower-casing independent of the device locale. Keys
                        // that differ only in case end up as one key, and which value survives
                        // depends on HashMap iteration order.
                        ext_data.put(key.toLowerCase(Locale.ROOT), value);
                    }
                    reportJson.put("ext_data", ext_data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                KibanaReportRequest request = new KibanaReportRequest(Request.Method.POST,
                        API_REPORT_URL, reportJson,
                        new ReportResponseListener(),
                        new ReportErrorListener());
                request.setShouldCache(false);
                // The timeout is 10 seconds with zero retries, so a failed report is attempted
                // only once.
                request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                getReportRequestQueue().add(request);
            }
        });
    }
}
