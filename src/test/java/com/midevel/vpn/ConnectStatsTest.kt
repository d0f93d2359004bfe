/*
 * Checks the connect-result event the app reports to its server. Each test first notes the server
 * log's size, then acts, then reads back the last vpn_connect_result line written after that
 * point. The first test drives a real connect from the main button and compares the report with
 * the active profile and its ping info. The second calls VpnConnectStat's start and end directly
 * with a hand-made profile. The third checks VpnClient's node choice against hand-built nodes.
 */
package com.midevel.vpn

import android.view.View
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import com.midevel.vpn.account.VpnAccount
import com.midevel.vpn.client.VpnClient
import com.midevel.vpn.client.VpnConnectStat
import com.midevel.vpn.client.VpnNode
import com.midevel.vpn.safe.proxy.fast.secure.R
import com.xl.basic.appcustom.AppCustom
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import java.net.URI

class ConnectStatsTest : AppTest() {
    /**
     * Waits until a log line at or after index from carries the vpn_connect_result event. It then
     * parses the text after "report " on the last such line as JSON and returns its ext_data
     * object. Lines before from are ignored, so an earlier report cannot match.
     */
    private fun report(from: Int): JSONObject {
        val match = { line: String -> "[\"vpn_connect_result\"]" in line }
        waitFor("connect result reported") { serverLog(from).any(match) }
        return JSONObject(serverLog(from).last(match).substringAfter("report ")).getJSONObject("ext_data")
    }

    /** A connect's result, node, ping speed and time reach the event report. */
    @Test
    fun connectResultIsReported() {
        val main = signedInMain().get()
        // Log size before the click, so report reads only lines this connect wrote.
        val from = serverLog().size
        main.findViewById<View>(R.id.connect_btn).performClick()
        waitFor("connected") { main.state == BaseService.State.Connected }
        val p = Core.currentProfile!!.first
        val ext = report(from)
        assertEquals("success", ext["result"])
        assertEquals("${p.host}:${p.remotePort}", ext["nodeid"])
        assertEquals(VpnClient.getNodePingInfo(p.host)!!.getLong("transfer_speed"), ext.getLong("speed"))
        // A successful connect is expected to report loadtime 0, while a failed one reports its
        // elapsed time, as the next test checks.
        assertEquals(0L, ext.getLong("loadtime"))
        assertEquals("0", ext["isvip"])
    }

    /** VpnConnectStat: a failed connect reports the time since its start and its node "host:port". */
    @Test
    fun failedConnectReportsCostTimeAndNode() {
        val from = serverLog().size
        VpnConnectStat.onConnectStart(Profile().apply { host = "node.test"; remotePort = 8400 })
        // The clock advances 2500 ms between start and end, and loadtime must equal exactly that.
        idleFor(2500)
        VpnConnectStat.onConnectEnd()
        val ext = report(from)
        assertEquals("fail", ext["result"])
        assertEquals("node.test:8400", ext["nodeid"])
        assertEquals(2500L, ext.getLong("loadtime"))
    }

    /** VpnClient.findByPingTime (unpinged skipped, fastest wins) and findFirstNodeForUse (VIP list only for a VIP). */
    @Test
    fun nodeChoice() {
        fun node(ping: Long, free: Boolean = true) = VpnNode().apply {
            // Only pingTime and isFree vary between nodes; every other field gets the same fixed
            // value.
            pingTime = ping; isFree = free; method = ""; password = ""; server = URI(AppCustom.XL_PRODUCT_API_BASE_URL).authority
        }
        // With pings -1, 30, 10 and 0, the expected winner is 10, so both -1 and 0 are passed
        // over.
        val (none, slow, fast, zero) = listOf(node(-1), node(30), node(10), node(0))
        assertSame(fast, VpnClient.findByPingTime(listOf(none, slow, fast, zero)))
        assertSame(slow, VpnClient.findByPingTime(listOf(slow, none)))
        // When every node is unpinged, some node is still returned; only an empty list gives null.
        assertNotNull(VpnClient.findByPingTime(listOf(none, node(-1))))
        assertNull(VpnClient.findByPingTime(emptyList()))
        val vip = node(5, false)
        // For a non-VIP account, fast (ping 10) is chosen over the non-free vip node despite vip's
        // lower ping of 5. Once vip is "1", the vip node is chosen.
        VpnClient.onUpdateVpnNodes(listOf(vip, slow, fast))
        assertSame(fast, VpnClient.findFirstNodeForUse())
        VpnAccount.accountInfo.vip = "1"
        assertSame(vip, VpnClient.findFirstNodeForUse())
        // Resets the VIP flag so later code sees a non-VIP account again.
        VpnAccount.accountInfo.vip = "0"
    }
}
