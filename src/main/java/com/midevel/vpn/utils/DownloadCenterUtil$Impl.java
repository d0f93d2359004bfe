package com.midevel.vpn.utils;

import com.xl.basic.coreutils.misc.ConvertUtil;

public class DownloadCenterUtil$Impl {
    public static final DownloadCenterUtil$Impl sInstance = new DownloadCenterUtil$Impl();
    public DownloadCenterUtil$SpeedCache<String> mSpeedTextCache = new DownloadCenterUtil$SpeedCache<>(100);

    public String convertSpeedText(long speed) {
        long loopSpeed = speed;

        // round to one decimal place of the unit, used as the cache key
        if (loopSpeed >= 1048576L) {
            // Keys are bucketed per tenth of a unit, so nearby speeds share one text. Example:
            // 1572864 gives 150, then 15, then key 15 × 1048576.
            loopSpeed = ((loopSpeed * 10 * 10 / 1048576L + 5) / 10) * 1048576L;
        } else if (loopSpeed >= 1024L) {
            loopSpeed = ((loopSpeed * 10 * 10 / 1024L + 5) / 10) * 1024L;
        }

        // cache lookup, counting hits and misses
        String text = mSpeedTextCache.mLRUCache.get(loopSpeed);
        if (text == null) {
            mSpeedTextCache.mMissCount++;
        } else {
            mSpeedTextCache.mHitCount++;
        }

        int miss = mSpeedTextCache.mMissCount;
        int hit = mSpeedTextCache.mHitCount;
        long totalMiss = miss + hit;
        if (totalMiss % 20 == 0) {
            String message = "convertSpeedText - " + totalMiss + "/" + mSpeedTextCache;
        }

        if (text != null) {
            return text;
        }

        // Clears the cache and counters after more than 500 misses, or once misses outnumber hits
        // after more lookups than the cache holds.
        if (miss > 500 || (miss > hit && totalMiss > mSpeedTextCache.mLRUCache.maxSize())) {
            mSpeedTextCache.mLRUCache.evictAll();
            mSpeedTextCache.mMissCount = 0;
            mSpeedTextCache.mHitCount = 0;
        }

        // Formats the exact speed, so a bucket keeps the text of whichever speed first filled it.
        text =  ConvertUtil.convertToBytesUnitString(speed, 1, ConvertUtil.BYTE_SPEED_UNITS, false);
        mSpeedTextCache.mLRUCache.put(loopSpeed, text);

        return text;
    }
}
