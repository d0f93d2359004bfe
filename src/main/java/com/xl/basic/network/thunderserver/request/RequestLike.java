package com.xl.basic.network.thunderserver.request;

import com.android.volley.Request;

/** A description of a request that builds the Volley request to queue. */
public interface RequestLike {
    Request<?> build();
}
