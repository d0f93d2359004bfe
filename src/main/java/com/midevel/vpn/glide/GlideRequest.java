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
     * Builder for one load. GlideRequests.as() creates these for each resource class.
     */
    public GlideRequest(Glide glide, RequestManager requestManager, Class transcodeClass,
                 Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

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
    public RequestBuilder apply_2(BaseRequestOptions requestOptions) {
        // Each override casts the base result to GlideRequest. The cast throws ClassCastException
        // if that result is ever not a GlideRequest.
        return (GlideRequest) super.apply_2(requestOptions);
    }

    @Override
    public RequestBuilder clone_3() {
        return (GlideRequest) super.clone_3();
    }

    @Override
    public BaseRequestOptions decode(Class value) {
        return (GlideRequest) super.decode(value);
    }

    @Override
    public BaseRequestOptions diskCacheStrategy(DiskCacheStrategy value) {
        return (GlideRequest) super.diskCacheStrategy(value);
    }

    @Override
    public BaseRequestOptions downsample(DownsampleStrategy value) {
        return (GlideRequest) super.downsample(value);
    }

    @Override
    public RequestBuilder load(Object model) {
        loadGeneric(model);
        return this;
    }

    @Override
    public BaseRequestOptions optionalCenterCrop() {
        return (GlideRequest) super.optionalCenterCrop();
    }

    @Override
    public BaseRequestOptions optionalCenterInside() {
        return (GlideRequest) super.optionalCenterInside();
    }

    @Override
    public BaseRequestOptions optionalFitCenter() {
        return (GlideRequest) super.optionalFitCenter();
    }

    @Override
    public BaseRequestOptions override(int width, int height) {
        return (GlideRequest) super.override(width, height);
    }

    @Override
    public BaseRequestOptions priority(Priority value) {
        return (GlideRequest) super.priority(value);
    }

    @Override
    public BaseRequestOptions set(Option option, Object value) {
        return (GlideRequest) super.set(option, value);
    }

    @Override
    public BaseRequestOptions signature(Key value) {
        return (GlideRequest) super.signature(value);
    }

    @Override
    public BaseRequestOptions sizeMultiplier(float value) {
        return (GlideRequest) super.sizeMultiplier(value);
    }

    @Override
    public BaseRequestOptions skipMemoryCache(boolean flag) {
        return (GlideRequest) super.skipMemoryCache(flag);
    }

    @Override
    public BaseRequestOptions transform(Transformation value) {
        return (GlideRequest) super.transform(value);
    }

    @Override
    public BaseRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequest) super.useAnimationPool(flag);
    }

    @Override
    public BaseRequestOptions apply(BaseRequestOptions requestOptions) {
        return (GlideRequest) super.apply_2(requestOptions);
    }

    @Override
    public BaseRequestOptions clone_2() {
        return (GlideRequest) super.clone_3();
    }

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

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (GlideRequest) super.clone_3();
    }

}
