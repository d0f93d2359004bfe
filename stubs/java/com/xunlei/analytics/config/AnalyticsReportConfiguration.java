// Stand-in for Hubble analytics (com.xunlei.analytics.config): report settings built by the builder.
package com.xunlei.analytics.config;

public class AnalyticsReportConfiguration {
    public long reportCheckInterval;
    public int batchUploadCount;
    public int reportRetryCount;
    public long deleteExpirationDayTime;
    public boolean uploadInWifiOnly;
}
