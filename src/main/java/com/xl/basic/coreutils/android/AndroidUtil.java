package com.xl.basic.coreutils.android;

import android.app.Activity;
import android.content.Context;

public class AndroidUtil {
    /**
     * True for an activity that is finishing or destroyed; any other context counts as alive.
     */
    public static boolean isActivityFinishingOrDestroyed(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }
}
