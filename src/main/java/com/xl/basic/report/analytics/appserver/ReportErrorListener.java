package com.xl.basic.report.analytics.appserver;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ReportErrorListener implements Response.ErrorListener {
    ReportErrorListener() {
    }

    /**
     * The error only goes into a log string, and the event is not resent.
     */
    public void onErrorResponse(VolleyError error) {
        final String logMsg = "[AppServerKibanaReport] reportImpl onErrorResponse: " + error;
    }
}
