package com.xl.basic.report.analytics.appserver;

import com.android.volley.Response;

final class ReportResponseListener implements Response.Listener<org.json.JSONObject> {
    ReportResponseListener() {
    }

    /**
     * The response only goes into a log string and is otherwise ignored.
     */
    public void onResponse(org.json.JSONObject response) {
        final String logMsg = "[AppServerKibanaReport] reportImpl onResponse: " + response;
    }
}
