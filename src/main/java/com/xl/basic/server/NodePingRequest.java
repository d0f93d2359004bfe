/*
 * A GET that measures download speed instead of reading the response content. The start time is
 * stamped at construction and again in onBeforeExecuteRequest. When the response arrives, the time
 * elapsed and the byte count become a JSON result with transfer_time, transfer_size and
 * transfer_speed. Caching and server-error retries are off so each ping hits the network once.
 */
package com.xl.basic.server;

import android.os.SystemClock;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.xl.basic.network.thunderserver.request.BasicRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class NodePingRequest extends BasicRequest<JSONObject> {
	public long mCreateTime;

	public NodePingRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		mCreateTime = SystemClock.elapsedRealtime();
		mShouldCache = false;
		mShouldRetryServerErrors = false;
	}

	@Override
	public void onBeforeExecuteRequest() {
		// Restamping here moves the start of the measurement from construction to this hook.
		mCreateTime = SystemClock.elapsedRealtime();
	}

	@Override
	public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		long timespan = SystemClock.elapsedRealtime() - mCreateTime;
		int bytes = response.data.length;
		long bytesPSec = bytes;
		if (timespan > 0) {
			// Speed is bytes per second in integer maths. For example, 500 bytes over 2000 ms
			// gives 250. With a zero timespan the speed stays at the raw byte count, for example
			// 300 bytes gives 300.
			bytesPSec = 1000L * bytes / timespan;
			if (bytesPSec == 0 && timespan < 1000) {
				bytesPSec = bytes;
			}
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("transfer_time", timespan);
			jsonObject.put("transfer_size", bytes);
			jsonObject.put("transfer_speed", bytesPSec);
		} catch (JSONException e) {
			// do nothing
		}
		// The success result carries only the measurements; response.data itself is not returned.
		return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
	}
}
