/*
 * Request manager that makes every request builder a GlideRequest and stores its default options
 * as GlideOptions. asBitmap builds a builder for Bitmap.class and applies Glide's bitmap decode
 * options.
 */
package com.midevel.vpn.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {

    public GlideRequests(
            Glide glide,
            Lifecycle lifecycle,
            RequestManagerTreeNode treeNode,
            Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Options that are already GlideOptions are stored as given. Plain RequestOptions are copied
     * onto a fresh GlideOptions through its apply, so the stored defaults are always a
     * GlideOptions.
     */
    @Override
    public void setRequestOptions(RequestOptions requestOptions) {
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }
    }

    @Override
    public RequestBuilder as(Class resourceClass) {
        // Always returns a GlideRequest. Its apply also returns one, which keeps the cast in
        // asBitmap valid.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest) as(Bitmap.class).apply(RequestManager.DECODE_TYPE_BITMAP);
    }
}
