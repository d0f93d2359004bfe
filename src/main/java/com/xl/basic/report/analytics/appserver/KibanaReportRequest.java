/*
 * A Volley JSON request used for app-server event reports. It differs from its base class only in
 * that it supplies the headers built by BasicRequest.buildCommonHeaders.
 */
package com.xl.basic.report.analytics.appserver;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.xl.basic.network.thunderserver.request.BasicRequest;
import com.xl.basic.network.volley.BaseJsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

final class KibanaReportRequest
    extends BaseJsonObjectRequest {

    KibanaReportRequest(int method, String url, JSONObject jsonRequest,
        Response.Listener<org.json.JSONObject> listener,
        Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    /**
     * Volley asks for headers when it sends the request, so the common headers are built at send
     * time rather than when the request is created.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return BasicRequest.buildCommonHeaders();
    }
}
