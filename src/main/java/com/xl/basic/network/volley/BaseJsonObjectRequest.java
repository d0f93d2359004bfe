/*
 * Passes every argument unchanged to Volley's JsonObjectRequest, which sends the given JSONObject,
 * if any, as the body and parses the response as a JSONObject.
 */
package com.xl.basic.network.volley;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class BaseJsonObjectRequest extends JsonObjectRequest {
    public BaseJsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
