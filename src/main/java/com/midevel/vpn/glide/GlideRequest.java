/*
 * Request builder that GlideRequests.as creates for every load. Most overrides forward to
 * RequestBuilder. addListener and load change this builder directly, and error, fallback and
 * placeholder cast the parent's result back to GlideRequest. The superclass is raw, so
 * TranscodeType only shapes these return types.
 */
package com.midevel.vpn.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.util.ArrayList;

// Overrides return GlideRequest so these methods can be used in a chain.
public class GlideRequest<TranscodeType> extends RequestBuilder implements Cloneable {
    /**
     * transcodeClass is the resource type chosen in GlideRequests.as, such as Bitmap.class for
     * asBitmap.
     */
    public GlideRequest(Glide glide, RequestManager requestManager, Class transcodeClass,
                 Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Ignores a null listener. The inherited list is created on the first real listener, and later
     * ones are appended in order. It always modifies and returns this builder itself, never a
     * copy.
     */
    @Override
    public RequestBuilder addListener(RequestListener listener) {
        if (listener != null) {
            if (requestListeners == null) {
                requestListeners = new ArrayList<>();
            }
            requestListeners.add(listener);
        }
        return this;
    }

    @Override
    public RequestBuilder apply(BaseRequestOptions requestOptions) {
        return super.apply(requestOptions);
    }

    @Override
    public RequestBuilder clone() {
        return super.clone();
    }

    @Override
    public BaseRequestOptions decode(Class value) {
        return super.decode(value);
    }

    @Override
    public BaseRequestOptions diskCacheStrategy(DiskCacheStrategy value) {
        return super.diskCacheStrategy(value);
    }

    @Override
    public BaseRequestOptions downsample(DownsampleStrategy value) {
        return super.downsample(value);
    }

    /**
     * Records the model through loadGeneric and returns this same builder, so the model is set on
     * the instance the caller already holds.
     */
    @Override
    public RequestBuilder load(Object model) {
        loadGeneric(model);
        return this;
    }

    @Override
    public BaseRequestOptions optionalCenterCrop() {
        return super.optionalCenterCrop();
    }

    @Override
    public BaseRequestOptions optionalCenterInside() {
        return super.optionalCenterInside();
    }

    @Override
    public BaseRequestOptions optionalFitCenter() {
        return super.optionalFitCenter();
    }

    @Override
    public BaseRequestOptions override(int width, int height) {
        return super.override(width, height);
    }

    @Override
    public BaseRequestOptions priority(Priority value) {
        return super.priority(value);
    }

    @Override
    public BaseRequestOptions set(Option option, Object value) {
        return super.set(option, value);
    }

    @Override
    public BaseRequestOptions signature(Key value) {
        return super.signature(value);
    }

    @Override
    public BaseRequestOptions sizeMultiplier(float value) {
        return super.sizeMultiplier(value);
    }

    @Override
    public BaseRequestOptions skipMemoryCache(boolean flag) {
        return super.skipMemoryCache(flag);
    }

    @Override
    public BaseRequestOptions transform(Transformation value) {
        return super.transform(value);
    }

    @Override
    public BaseRequestOptions useAnimationPool(boolean flag) {
        return super.useAnimationPool(flag);
    }

    /**
     * The casts in error, fallback and placeholder hold because the parent returns this builder or
     * a clone of it, and both are GlideRequest instances.
     */
    @Override
    public GlideRequest<TranscodeType> error(int id) {
        return (GlideRequest) super.error(id);
    }

    @Override
    public GlideRequest<TranscodeType> fallback(int resourceId) {
        return (GlideRequest) super.fallback(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> placeholder(int resourceId) {
        return (GlideRequest) super.placeholder(resourceId);
    }

}
