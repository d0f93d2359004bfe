package com.xl.basic.network.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.xl.basic.network.thunderserver.request.BasicRequest;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;

public class VolleyRequestManager {
    public static final VolleyRequestManager sImpl = new VolleyRequestManager();
    public Context mApplicationContext;
    private RequestQueue mUnsafeHttpsRequestQueue;

    /**
     * One started queue whose HTTPS connections accept any certificate; its stack tells a
     * BasicRequest just before it sends.
     */
    public static synchronized RequestQueue getUnsafeHttpsRequestQueue() {
        if (sImpl.mUnsafeHttpsRequestQueue == null) {
            HurlStack stack = new HurlStack(null, trustAllSocketFactory()) {
                @Override
                public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
                        throws IOException, AuthFailureError {
                    if (request instanceof BasicRequest) {
                        ((BasicRequest<?>) request).onBeforeExecuteRequest();
                    }
                    return super.performRequest(request, additionalHeaders);
                }
            };
            sImpl.mUnsafeHttpsRequestQueue = Volley.newRequestQueue(sImpl.mApplicationContext, stack);
        }
        return sImpl.mUnsafeHttpsRequestQueue;
    }

    private static SSLSocketFactory trustAllSocketFactory() {
        TrustManager trustAll = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
