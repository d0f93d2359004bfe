/*
 * Holds the API endpoint URLs and queues requests on Volley off the calling thread. request()
 * creates an encrypted POST with caching turned off but does not send it. Callers pass it to add,
 * which calls build() and enqueues the result on the shared request queue from an XLThreadPool
 * worker.
 */
package com.xl.basic.server;

import com.android.volley.Request;
import com.android.volley.Response;
import com.xl.basic.appcustom.AppCustom;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.network.thunderserver.request.RequestLike;
import com.xl.basic.network.volley.VolleyRequestManager;

import org.json.JSONObject;

public class ServerNetworkClient {
	/**
	 * Every endpoint is built by appending a path to this base URL.
	 */
	public static final String API_BASE_URL = AppCustom.XL_PRODUCT_API_BASE_URL;
	public static final String API_NODE_LIST = API_BASE_URL + "/bridge/list";
	public static final String API_HEARTBEAT = API_BASE_URL + "/bridge/heartbeat";

	public static final String API_ACCOUNT_OPENLOGIN = API_BASE_URL + "/vpn_account/openlogin";
	public static final String API_ACCOUNT_RELOGIN = API_BASE_URL + "/vpn_account/relogin";
	public static final String API_ACCOUNT_LOGOUT = API_BASE_URL + "/vpn_account/logout";

	/**
	 * Returns an unsent request so callers can set headers or a retry policy before passing it to
	 * add.
	 */
	public static CryptoJsonRequest request(String url, JSONObject jsonObject, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		CryptoJsonRequest request = new CryptoJsonRequest(Request.Method.POST, url, jsonObject, listener, errorListener);
		request.mShouldCache = false;
		return request;
	}

	public void add(final RequestLike requestLike) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// build(), and with it the body encryption, runs on the pool thread rather than
				// the caller's thread.
				VolleyRequestManager.getRequestQueue().add(requestLike.build());
			}
		};
		XLThreadPool.getExecutorService().execute(r);
	}
}
