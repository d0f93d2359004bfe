// Stand-in for Glide (com.bumptech.glide): starts request builders with the manager's default options.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class RequestManager {
    protected static final RequestOptions DECODE_TYPE_BITMAP =
            (RequestOptions) new RequestOptions().decode(Bitmap.class).lock();
    protected final Glide glide;
    protected final Context context;
    RequestOptions requestOptions;

    /**
     * Lifecycle and tree node are ignored, so requests are never paused or cleared along with
     * their host as they are in Glide.
     */
    public RequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        this.glide = glide;
        this.context = context;
        setRequestOptions(new RequestOptions());
    }

    protected void setRequestOptions(RequestOptions requestOptions) {
        this.requestOptions = (RequestOptions) requestOptions.clone();
    }

    public <R> RequestBuilder<R> as(Class<R> resourceClass) {
        return new RequestBuilder<>(glide, this, resourceClass, context);
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return as(Bitmap.class).apply(DECODE_TYPE_BITMAP);
    }
}
