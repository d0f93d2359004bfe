// Stand-in for Hubble analytics (com.xunlei.analytics.config): builder of the report settings.
package com.xunlei.analytics.config;

public class AnalyticsReportConfigurationBuilder {
    public AnalyticsReportConfigurationBuilder reportCheckInterval(long millis) {
        return this;
    }

    public AnalyticsReportConfigurationBuilder batchUploadCount(int count) {
        return this;
    }

    public AnalyticsReportConfigurationBuilder reportRetryCount(int count) {
        return this;
    }

    public AnalyticsReportConfigurationBuilder deleteExpirationDayTime(long millis) {
        return this;
    }

    public AnalyticsReportConfigurationBuilder uploadInWifiOnly(boolean wifiOnly) {
        return this;
    }

    /**
     * Every setting above is discarded; build returns an empty configuration.
     */
    public AnalyticsReportConfiguration build() {
        return new AnalyticsReportConfiguration();
    }
}
