// Stand-in for Hubble analytics (com.xunlei.analytics.config): report settings built by the builder.
package com.xunlei.analytics.config;

public class AnalyticsReportConfiguration {
}
