// Stand-in for Glide (com.bumptech.glide.request): request options recorded by name; clone copies them, apply merges.
package com.bumptech.glide.request;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequestOptions<T> implements Cloneable {
    protected boolean isLocked;
    protected boolean isAutoCloneEnabled;
    private HashMap<Object, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    protected int getResourceId(String key) {
        Object id = values.get(key);
        return id == null ? 0 : (Integer) id;
    }

    private BaseRequestOptions<T> put(Map<?, ?> changes) {
        // The auto-clone flag is not consulted, so locked options always throw here, whereas Glide
        // applies the change to a clone of auto-clone options.
        if (isLocked) {
            throw new IllegalStateException("You cannot modify locked options, consider clone()");
        }
        values.putAll(changes);
        return this;
    }

    private BaseRequestOptions<T> put(Object key, Object value) {
        return put(Collections.singletonMap(key, value));
    }

    public BaseRequestOptions<T> apply(BaseRequestOptions<?> other) {
        return put(other.values);
    }

    @SuppressWarnings("unchecked")
    public BaseRequestOptions<T> clone() {
        try {
            BaseRequestOptions<T> copy = (BaseRequestOptions<T>) super.clone();
            copy.values = new HashMap<>(values);
            // The copy keeps the auto-clone flag, while Glide's clone clears it along with the
            // lock.
            copy.isLocked = false;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public BaseRequestOptions<T> lock() {
        isLocked = true;
        return this;
    }

    public BaseRequestOptions<T> autoClone() {
        isAutoCloneEnabled = true;
        return lock();
    }

    public BaseRequestOptions<T> decode(Class<?> resourceClass) {
        return put("decode", resourceClass);
    }

    public BaseRequestOptions<T> diskCacheStrategy(DiskCacheStrategy strategy) {
        return put("diskCacheStrategy", strategy);
    }

    public BaseRequestOptions<T> downsample(DownsampleStrategy strategy) {
        return put("downsample", strategy);
    }

    public BaseRequestOptions<T> placeholder(int resourceId) {
        return put("placeholder", resourceId);
    }

    public BaseRequestOptions<T> error(int resourceId) {
        return put("error", resourceId);
    }

    public BaseRequestOptions<T> fallback(int resourceId) {
        // Never read: a null model is fetched as the text null and falls to the error image,
        // whereas Glide shows this fallback for a null model.
        return put("fallback", resourceId);
    }

    public BaseRequestOptions<T> optionalCenterCrop() {
        return put("scale", "centerCrop");
    }

    public BaseRequestOptions<T> optionalCenterInside() {
        return put("scale", "centerInside");
    }

    public BaseRequestOptions<T> optionalFitCenter() {
        return put("scale", "fitCenter");
    }

    public BaseRequestOptions<T> override(int width, int height) {
        return put("override", new int[] {width, height});
    }

    public BaseRequestOptions<T> priority(Priority priority) {
        return put("priority", priority);
    }

    public <Y> BaseRequestOptions<T> set(Option<Y> option, Y value) {
        return put(option, value);
    }

    public BaseRequestOptions<T> signature(Key key) {
        return put("signature", key);
    }

    public BaseRequestOptions<T> sizeMultiplier(float sizeMultiplier) {
        return put("sizeMultiplier", sizeMultiplier);
    }

    public BaseRequestOptions<T> skipMemoryCache(boolean skip) {
        return put("skipMemoryCache", skip);
    }

    public BaseRequestOptions<T> transform(Transformation<?> transformation) {
        return put("transform", transformation);
    }

    public BaseRequestOptions<T> useAnimationPool(boolean flag) {
        return put("useAnimationPool", flag);
    }
}
