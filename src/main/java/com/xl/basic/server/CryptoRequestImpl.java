/*
 * A Volley request whose body and response are both encrypted with XLSeverAESUtil.v2(). getBody
 * hands over the ciphertext bytes already prepared in the Body. parseNetworkResponse decrypts the
 * raw response bytes and parses them as a JSON object. Any failure is reported as a ParseError.
 */
package com.xl.basic.server;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.xl.basic.network.thunderserver.crypto.XLSeverAESUtil;
import com.xl.basic.network.thunderserver.request.BasicRequest;

import org.json.JSONObject;

public class CryptoRequestImpl extends BasicRequest<JSONObject> {
	public interface Body {
	}

	public Body mBody;

	public CryptoRequestImpl(int method, String url, Body body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		mBody = body;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// GET requests and requests without a body send no body at all.
		if (mBody != null && mMethod != Method.GET) {
			// The cast requires every Body passed in to be a CryptoJsonRequest.CryptoBody. Any
			// other implementation throws ClassCastException here.
			CryptoJsonRequest.CryptoBody cryptoBody = (CryptoJsonRequest.CryptoBody)mBody;
			return cryptoBody.mBody;
		} else {
			return null;
		}
	}

	@Override
	public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {

			byte[] data = response.data;

			XLSeverAESUtil.BaseCrypto crypto = XLSeverAESUtil.v2();
			// The whole response payload is decrypted before parsing, so an unencrypted reply
			// fails here.
			String decryptJson = crypto.decrypt(data);
			JSONObject jsonObject = new JSONObject(decryptJson);
			return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Decryption and JSON errors both end up at the error listener as a ParseError.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public String getBodyContentType() {
		// The body is encrypted bytes rather than readable JSON, so it is labelled as opaque
		// binary.
		return "application/octet-stream";
	}
}
