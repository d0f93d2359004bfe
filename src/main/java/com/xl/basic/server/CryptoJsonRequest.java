/*
 * Describes an encrypted JSON request as plain public fields and turns them into a Volley request
 * on demand. build wraps the JSON in a CryptoBody, which encrypts it at construction. It then
 * creates a CryptoRequestImpl and copies over any headers, the cache flag and any retry policy.
 */
package com.xl.basic.server;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.xl.basic.network.thunderserver.crypto.XLSeverAESUtil;
import com.xl.basic.network.thunderserver.request.RequestLike;

import java.util.Map;

import org.json.JSONObject;

public class CryptoJsonRequest implements RequestLike {
	public int mMethod;
	public String mUrl;
	public Response.Listener<JSONObject> mListener;
	public Response.ErrorListener mErrorListener;
	public JSONObject mContent;
	public Object mTag;
	/**
	 * Defaults to caching. ServerNetworkClient.request turns this off for the requests it creates.
	 */
	public boolean mShouldCache = true;
	/**
	 * When mHeaders or mRetryPolicy is null, build leaves the request's own headers or policy
	 * untouched.
	 */
	public Map<String, String> mHeaders;
	public DefaultRetryPolicy mRetryPolicy;

	public CryptoJsonRequest(int method, String url, JSONObject jsonContent, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		mMethod = method;
		mUrl = url;
		mListener = listener;
		mErrorListener = errorListener;
		mContent = jsonContent;
	}

	@Override
	public Request<?> build() {
		// Each call builds a new request and re-encrypts mContent, so later changes to the fields
		// affect only later builds.
		CryptoRequestImpl request = new CryptoRequestImpl(mMethod, mUrl, new CryptoBody(mContent), mListener, mErrorListener);

		if (mHeaders != null) {
			request.mHeaders.putAll(mHeaders);
		}
		request.setShouldCache(mShouldCache);
		if (mRetryPolicy != null) {
			request.setRetryPolicy(mRetryPolicy);
		}

		return request;
	}

	static class CryptoBody implements CryptoRequestImpl.Body {
		public byte[] mBody;

		public CryptoBody(JSONObject jsonObject) {
			// A null JSON object is sent as the encrypted text "{}".
			String jsonString = "{}";
			if (jsonObject != null) {
				jsonString = jsonObject.toString();
			}
			try {
				XLSeverAESUtil.BaseCrypto crypto = XLSeverAESUtil.v2();
				jsonString = crypto.encrypt(jsonString);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// getBytes() uses the platform default charset.
			mBody = jsonString.getBytes();
		}
	}
}
