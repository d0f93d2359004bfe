/*
 * Checks event reporting. A home_page_show event from launching the main screen must appear under
 * all three reporters' log tags. It must also be posted to the event-report endpoint with device,
 * package, product and VIP fields. The second test uses GoogleReportImpl alone to check that
 * common params set before init are attached to later events.
 */
package com.midevel.vpn

import com.midevel.vpn.client.VpnClient
import com.xl.basic.report.analytics.HubbleEventBuilder
import com.xl.basic.report.analytics.google.GoogleReportImpl
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class ReportTest : AppTest() {
    /** An app event reaches Hubble, Firebase and AppsFlyer and is posted to the event-report endpoint. */
    @Test
    fun eventReachesAllReporters() {
        launchMain()
        for (tag in listOf("HubbleAgent", "FirebaseAnalytics", "AppsFlyer")) {
            assertTrue(tag, ShadowLog.getLogsForTag(tag).any { it.msg.contains("midevel_homepage") && it.msg.contains("home_page_show") })
        }
        // The trailing space matters: the JSON body follows it in the log line and is parsed once
        // this prefix is removed.
        val post = "POST /api/event_report/v1/vidhunter/event/report "
        waitFor("event posted") { serverLog().any { it.startsWith(post) && it.contains("home_page_show") } }
        val json = JSONObject(serverLog().last { it.startsWith(post) && it.contains("home_page_show") }.removePrefix(post))
        assertEquals("midevel_homepage", json.getString("event_name"))
        assertEquals("home_page_show", json.getJSONArray("attributes").getString(0))
        val ext = json.getJSONObject("ext_data")
        assertEquals(VpnClient.deviceId, ext.getString("device_id"))
        assertEquals(app.packageName, ext.getString("package_name"))
        assertEquals("22005", ext.getString("product_id"))
        assertEquals("0", ext.getString("is_vip"))
    }

    /** Common params set before init are kept and sent with each Firebase event. */
    @Test
    fun commonParamsBeforeInit() {
        val google = GoogleReportImpl()
        google.setSpecialCommonParams(hashMapOf("channel" to "c1"))
        google.init(app)
        google.reportEvent(HubbleEventBuilder.build("e1", "a1"))
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.contains("e1") && it.msg.contains("channel=c1") })
    }
}
