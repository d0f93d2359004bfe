/*
 * This success callback is given to each report request. It keeps no state, so a new instance for
 * every request costs nothing beyond the allocation.
 */
package com.xl.basic.report.analytics.appserver;

import com.android.volley.Response;

final class ReportResponseListener implements Response.Listener<org.json.JSONObject> {
    ReportResponseListener() {
    }

    /**
     * The response is ignored.
     */
    public void onResponse(org.json.JSONObject response) {
    }
}
