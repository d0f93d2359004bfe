/*
 * Glide request options class that GlideRequests uses for its stored defaults. Most overrides
 * simply forward to RequestOptions. autoClone and lock set the inherited locking flags directly,
 * and apply casts the parent's result back to GlideOptions.
 */
package com.midevel.vpn.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose overrides return GlideOptions so calls can be chained.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    /**
     * Rejects only an object that is locked without auto-clone. For example, after lock() alone,
     * isLocked is true and isAutoCloneEnabled is false, so this throws. A second autoClone call
     * passes because both flags are already true. With auto-clone on, Glide's option setters work
     * on a copy instead of this locked object.
     */
    @Override
    public BaseRequestOptions autoClone() {
        if (isLocked && !isAutoCloneEnabled) {
            throw new IllegalStateException("You cannot auto lock an already locked options object, try clone() first");
        }
        isAutoCloneEnabled = true;
        return lock();
    }

    /**
     * Glide's clone is built on Object.clone, which keeps the GlideOptions runtime type. The cast
     * in apply depends on that.
     */
    @Override
    public BaseRequestOptions clone() {
        return super.clone();
    }

    @Override
    public BaseRequestOptions decode(Class resourceClass) {
        return super.decode(resourceClass);
    }

    @Override
    public BaseRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return super.diskCacheStrategy(strategy);
    }

    @Override
    public BaseRequestOptions downsample(DownsampleStrategy strategy) {
        return super.downsample(strategy);
    }

    @Override
    public BaseRequestOptions error(int resourceId) {
        return super.error(resourceId);
    }

    @Override
    public BaseRequestOptions fallback(int resourceId) {
        return super.fallback(resourceId);
    }

    /**
     * Only sets the flag and returns this object, with no check. Unlike autoClone, it can be
     * called on an already locked object.
     */
    @Override
    public BaseRequestOptions lock() {
        isLocked = true;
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
    public BaseRequestOptions placeholder(int resourceId) {
        return super.placeholder(resourceId);
    }

    @Override
    public BaseRequestOptions priority(Priority priority) {
        return super.priority(priority);
    }

    @Override
    public BaseRequestOptions set(Option option, Object value) {
        return super.set(option, value);
    }

    @Override
    public BaseRequestOptions signature(Key key) {
        return super.signature(key);
    }

    @Override
    public BaseRequestOptions sizeMultiplier(float sizeMultiplier) {
        return super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public BaseRequestOptions skipMemoryCache(boolean skip) {
        return super.skipMemoryCache(skip);
    }

    @Override
    public BaseRequestOptions transform(Transformation transformation) {
        return super.transform(transformation);
    }

    @Override
    public BaseRequestOptions useAnimationPool(boolean flag) {
        return super.useAnimationPool(flag);
    }

    /**
     * The cast holds because the parent returns either this object or a clone of it, and both are
     * GlideOptions. GlideRequests relies on this when it wraps plain options.
     */
    @Override
    public GlideOptions apply(BaseRequestOptions<?> requestOptions) {
        return (GlideOptions) super.apply(requestOptions);
    }

}
