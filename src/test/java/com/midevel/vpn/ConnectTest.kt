/*
 * Drives a full connect and disconnect through the main screen's button. The active profile must
 * be the one built from the lowest-pinged free node. The button text must flip between Connect and
 * Disconnect, and the connected timer must advance with the clock.
 */
package com.midevel.vpn

import android.view.View
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService
import com.midevel.vpn.client.VpnClient
import com.midevel.vpn.safe.proxy.fast.secure.R
import org.junit.Assert.assertEquals
import org.junit.Test

class ConnectTest : AppTest() {
    @Test
    fun connectThenDisconnectFromTheMainButton() {
        val main = signedInMain().get()
        // Applies the node-choice rule: negative pings are dropped, then the lowest ping wins.
        val fastest = VpnClient.freeVpnNodes.filter { it.pingTime >= 0 }.minByOrNull { it.pingTime }!!
        main.findViewById<View>(R.id.connect_btn).performClick()
        waitFor("connected") { main.state == BaseService.State.Connected }
        assertEquals(fastest.toProfile(fastest.mProfile).id, Core.currentProfile!!.first.id)
        idleFor(2000)
        assertEquals("Disconnect", main.text(R.id.connect_btn_text))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.connected_layout).visibility)
        assertEquals(fastest.name, main.text(R.id.region_txt))
        // Turns the colon-separated time into seconds by folding each part. For example, 00:01:05
        // gives (0*60+1)*60+5 = 65.
        val seconds = { main.text(R.id.connected_time_txt).split(":").fold(0) { acc, part -> acc * 60 + part.toInt() } }
        val before = seconds()
        idleFor(3000)
        // Three idle seconds must add exactly three to the shown time.
        assertEquals(before + 3, seconds())

        main.findViewById<View>(R.id.connect_btn).performClick()
        waitFor("stopped") { main.state == BaseService.State.Stopped }
        assertEquals("Connect", main.text(R.id.connect_btn_text))
    }
}
