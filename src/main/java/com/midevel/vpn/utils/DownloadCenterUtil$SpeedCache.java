package com.midevel.vpn.utils;

import android.util.LruCache;

import java.util.Locale;

public class DownloadCenterUtil$SpeedCache<T> {
    public LruCache<Long, T> mLRUCache = new LruCache<>(100);
    public int mMissCount = 0;
    public int mHitCount = 0;

    /**
     * Replaces the default 100-entry cache with one of maxSize entries.
     */
    public DownloadCenterUtil$SpeedCache(int maxSize) {
        mLRUCache = new LruCache<>(maxSize);
    }

    @Override
    public String toString() {
        int hitRatio = 0;
        if ((mMissCount + mHitCount) != 0) {
            // Integer percent, truncated; guarded so a cache with no lookups reports 0.
            hitRatio = mHitCount * 100 / (mMissCount + mHitCount);
        }

        return String.format(Locale.getDefault(), "SpeedCache{ [maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]",
                mLRUCache.maxSize(), mHitCount, mMissCount, hitRatio) +
                ", mLRUCache=" + mLRUCache +
                '}';
    }
};
