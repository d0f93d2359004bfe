/*
 * Lazily builds the app's single Volley queue on the first call to getRequestQueue, guarded by the
 * class lock so that concurrent callers get one queue. mApplicationContext must be set before that
 * first call, because the queue is built from it.
 */
package com.xl.basic.network.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.xl.basic.network.thunderserver.request.BasicRequest;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

public class VolleyRequestManager {
    public static final VolleyRequestManager sImpl = new VolleyRequestManager();
    public Context mApplicationContext;
    private RequestQueue mRequestQueue;

    /**
     * One started queue whose HTTPS connections check the server's certificate and host name as
     * the platform does; its stack tells a BasicRequest just before it sends.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (sImpl.mRequestQueue == null) {
            HurlStack stack = new HurlStack() {
                @Override
                public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
                        throws IOException, AuthFailureError {
                    // Only BasicRequest has the hook; other requests pass straight through, and
                    // the hook runs on Volley's network thread.
                    if (request instanceof BasicRequest) {
                        ((BasicRequest<?>) request).onBeforeExecuteRequest();
                    }
                    return super.performRequest(request, additionalHeaders);
                }
            };
            // Volley.newRequestQueue also starts the queue's dispatchers, so requests added later
            // run without a separate start call.
            sImpl.mRequestQueue = Volley.newRequestQueue(sImpl.mApplicationContext, stack);
        }
        return sImpl.mRequestQueue;
    }
}
