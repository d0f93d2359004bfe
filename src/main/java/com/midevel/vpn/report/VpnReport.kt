/*
 * Sends one StatEvent to every reporting sink. It initializes ThunderReport on demand, passes the
 * event to its report components and logs it in debug mode. It then forwards the event to
 * AppServerKibanaReportImpl.
 */
package com.midevel.vpn.report

import android.util.Log

import com.xl.basic.report.analytics.StatEvent
import com.xl.basic.report.analytics.ThunderReport
import com.xl.basic.report.analytics.appserver.AppServerKibanaReportImpl

object VpnReport {

    @JvmStatic
    fun reportEventToAll(statEvent: StatEvent) {
        if (ThunderReport.shouldInit()) {
            ThunderReport.init()
        }
        ThunderReport.sReportComponents.reportEvent(statEvent)
        if (ThunderReport.sDebugMode) {
            Log.d("VpnReport", "[HUBBLE_STAT_EVENT]$statEvent")
        }
        AppServerKibanaReportImpl.reportEventToKibana(statEvent)
    }
}
