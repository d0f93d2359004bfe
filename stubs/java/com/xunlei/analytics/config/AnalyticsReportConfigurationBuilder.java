// Stand-in for Hubble analytics (com.xunlei.analytics.config): builder of the report settings.
package com.xunlei.analytics.config;

public class AnalyticsReportConfigurationBuilder {
    private final AnalyticsReportConfiguration mConfiguration = new AnalyticsReportConfiguration();

    public AnalyticsReportConfigurationBuilder reportCheckInterval(long millis) {
        mConfiguration.reportCheckInterval = millis;
        return this;
    }

    public AnalyticsReportConfigurationBuilder batchUploadCount(int count) {
        mConfiguration.batchUploadCount = count;
        return this;
    }

    public AnalyticsReportConfigurationBuilder reportRetryCount(int count) {
        mConfiguration.reportRetryCount = count;
        return this;
    }

    public AnalyticsReportConfigurationBuilder deleteExpirationDayTime(long millis) {
        mConfiguration.deleteExpirationDayTime = millis;
        return this;
    }

    public AnalyticsReportConfigurationBuilder uploadInWifiOnly(boolean wifiOnly) {
        mConfiguration.uploadInWifiOnly = wifiOnly;
        return this;
    }

    public AnalyticsReportConfiguration build() {
        return mConfiguration;
    }
}
