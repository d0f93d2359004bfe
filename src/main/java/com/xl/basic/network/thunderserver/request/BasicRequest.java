/*
 * The queue calls setRequestQueue when the request is added, getHeaders when sending it and
 * deliverResponse on success, and each override applies this class's fields. Headers merge in
 * three layers, later ones winning: product, package and device ids, then the registered
 * HeadersGetter's map, then mHeaders.
 */
package com.xl.basic.network.thunderserver.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.xl.basic.appcustom.AppPackageInfo;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.network.ThunderNetworkClient;
import com.xl.basic.report.analytics.ThunderReport;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to the product's servers: it sends the common headers and delivers to its listener.
 */
public abstract class BasicRequest<T> extends Request<T> {
    public int mMethod;
    /**
     * Copied into Volley's own cache flag in setRequestQueue, so changing it after the request is
     * queued has no effect.
     */
    public boolean mShouldCache = true;
    public boolean mShouldRetryServerErrors = true;
    public Map<String, String> mHeaders = new HashMap<>();
    public Response.Listener<T> mListener;

    public BasicRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mMethod = method;
        mListener = listener;
    }

    /** Called by the queue's HTTP stack just before the request goes out. */
    public void onBeforeExecuteRequest() {
    }

    @Override
    public Request<?> setRequestQueue(RequestQueue requestQueue) {
        // The queue reads shouldCache() right after this call, so the field takes effect here.
        setShouldCache(mShouldCache);
        return super.setRequestQueue(requestQueue);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = buildCommonHeaders();
        // Per-request headers go last, so they override any common header with the same name.
        headers.putAll(mHeaders);
        return headers;
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener drops the response silently; errors still reach the error listener given
        // to Volley.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    public static Map<String, String> buildCommonHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Product-Id", String.valueOf(AppPackageInfo.getProductId()));
        headers.put("Package-Name", AppPackageInfo.getPackageName());
        // The device id comes from ThunderReport, which makes and stores one on first use.
        headers.put("Device-Id", ThunderReport.getHubbleDeviceId(XLApplicationBase.getApplication()));
        ThunderNetworkClient.HeadersGetter getter = ThunderNetworkClient.Impl.sImpl.mHeadersGetter;
        if (getter != null && getter.getHeaders() != null) {
            headers.putAll(getter.getHeaders());
        }
        return headers;
    }
}
