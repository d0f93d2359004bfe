package com.xl.basic.report.analytics;

import android.content.Context;

import java.util.HashMap;

/** One analytics service that events are handed to. */
public abstract class ReportComponent {
    public static boolean sInited;

    public abstract void init(Context application);

    public abstract void reportEvent(StatEvent event);

    public void setSpecialCommonParams(HashMap<String, String> params) {
    }
}
