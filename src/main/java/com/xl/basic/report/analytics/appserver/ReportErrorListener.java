package com.xl.basic.report.analytics.appserver;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ReportErrorListener implements Response.ErrorListener {
    ReportErrorListener() {
    }

    /**
     * The error is ignored, and the event is not resent.
     */
    public void onErrorResponse(VolleyError error) {
    }
}
