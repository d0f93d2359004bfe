/*
 * Turns byte-per-second speeds into text such as "1.5MB/s" and caches the results.
 * convertSpeedText reduces the speed to a rounded key and looks it up in the SpeedCache of
 * sInstance, counting hits and misses. On a miss it may first clear the cache, then formats the
 * speed through ConvertUtil and stores the text under that key.
 */
package com.midevel.vpn.utils;

import android.util.LruCache;

import com.xl.basic.coreutils.misc.ConvertUtil;

import java.util.Locale;

public class DownloadCenterUtil {
    public static class Impl {
        public static final Impl sInstance = new Impl();
        public SpeedCache<String> mSpeedTextCache = new SpeedCache<>(100);

        public String convertSpeedText(long speed) {
            long speedKey = speed;

            // round to one decimal place of the unit, used as the cache key
            if (speedKey >= 1048576L) {
                // Counts the speed in tenths of a MB, rounded half up, then multiplies by 1048576.
                // For example, 1572864 gives 150 and then 15, so the key is 15728640. Speeds in
                // the same tenth share a key and get whichever text was cached first; below 1024
                // the key is the speed itself.
                speedKey = ((speedKey * 10 * 10 / 1048576L + 5) / 10) * 1048576L;
            } else if (speedKey >= 1024L) {
                speedKey = ((speedKey * 10 * 10 / 1024L + 5) / 10) * 1024L;
            }

            // cache lookup, counting hits and misses
            String text = mSpeedTextCache.mLRUCache.get(speedKey);
            if (text == null) {
                mSpeedTextCache.mMissCount++;
            } else {
                mSpeedTextCache.mHitCount++;
            }

            int miss = mSpeedTextCache.mMissCount;
            int hit = mSpeedTextCache.mHitCount;
            long lookups = miss + hit;

            if (text != null) {
                return text;
            }

            // The counts carry over between calls until a clear. With the 100-entry cache, 60
            // misses against 45 hits make 105 lookups, so the cache is cleared and the counts
            // restart at zero.
            if (miss > 500 || (miss > hit && lookups > mSpeedTextCache.mLRUCache.maxSize())) {
                mSpeedTextCache.mLRUCache.evictAll();
                mSpeedTextCache.mMissCount = 0;
                mSpeedTextCache.mHitCount = 0;
            }

            // The text comes from the raw speed, not the key, with one decimal and no space before
            // the unit.
            text =  ConvertUtil.convertToBytesUnitString(speed, 1, ConvertUtil.BYTE_SPEED_UNITS, false);
            mSpeedTextCache.mLRUCache.put(speedKey, text);

            return text;
        }
    }

    public static class SpeedCache<T> {
        public LruCache<Long, T> mLRUCache = new LruCache<>(100);
        public int mMissCount = 0;
        public int mHitCount = 0;

        public SpeedCache(int maxSize) {
            // Replaces the 100-entry cache built by the field initializer, so maxSize decides the
            // capacity.
            mLRUCache = new LruCache<>(maxSize);
        }

        @Override
        public String toString() {
            int hitRatio = 0;
            if ((mMissCount + mHitCount) != 0) {
                // Whole percent, truncated: 2 hits and 1 miss give 66.
                hitRatio = mHitCount * 100 / (mMissCount + mHitCount);
            }

            return String.format(Locale.getDefault(), "SpeedCache{ [maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]",
                    mLRUCache.maxSize(), mHitCount, mMissCount, hitRatio) +
                    ", mLRUCache=" + mLRUCache +
                    '}';
        }
    }
}
