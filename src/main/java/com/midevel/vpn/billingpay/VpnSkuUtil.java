/*
 * Orders billing-library subscription products by length. sortSku reads each product's
 * "subscriptionPeriod" from its parsed JSON and compares the day counts that convertDurationToDay
 * derives from those period strings.
 */
package com.midevel.vpn.billingpay;

import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;

import java.util.Collections;
import java.util.List;

public class VpnSkuUtil {

    /*
    * 按订阅时长升序排列商品列表
    * */
    public static void sortSku(List<SkuDetails> skuDetailsList) {
        // Sorts the caller's list in place, shortest first. Collections.sort is stable, so
        // products with equal day counts keep their input order, and periods that cannot be parsed
        // count as 0 and move to the front.
        Collections.sort(skuDetailsList, (skuDetails, skuDetails2) -> {
            int day1 = convertDurationToDay(skuDetails.mParsedJson.optString("subscriptionPeriod"));
            int day2 = convertDurationToDay(skuDetails2.mParsedJson.optString("subscriptionPeriod"));
            if (day1 == day2) {
                return 0;
            }
            return day1 > day2 ? 1 : -1;
        });
    }

    // 将形如 P1W / P1M / P1Y 的订阅周期换算为天数，无法解析时返回 0
    public static int convertDurationToDay(String duration) {
        int result = 0;
        if (!TextUtils.isEmpty(duration)) {
            if (duration.toLowerCase().startsWith("p") && duration.length() >= 3) {
                // Everything between the leading "p" and the last character is the count, and the
                // last character is the unit. For example, "P12M" splits into "12" and "M".
                String timeVal = duration.substring(1, duration.length() - 1);
                String timePeriod = duration.substring(duration.length() - 1);
                try {
                    // A count that is not a plain integer makes this throw, and the empty catch
                    // leaves the result at 0. For example, "P1Y2M" yields "1Y2".
                    int timeValInt = Integer.valueOf(timeVal);
                    // A year counts as 360 days, so "P1Y" (1 * 360) and "P12M" (12 * 30) both give
                    // 360 and sort as equal. A unit other than y, m or w matches no case and
                    // leaves 0.
                    switch (timePeriod.toLowerCase()) {
                        case "y":
                            result = timeValInt * 360;
                            break;
                        case "m":
                            result = timeValInt * 30;
                            break;
                        case "w":
                            result = timeValInt * 7;
                            break;
                    }
                } catch (Exception e) {
                }
            }
        }
        return result;
    }
}
