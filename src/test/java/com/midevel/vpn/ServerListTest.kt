/*
 * Walks through the server list opened from the main screen's location icon. Helpers list a
 * group's children, read a text view or "-" when it is hidden, wait for a started activity of a
 * given class, and read an image's drawable resource. On the VIP tab, a row and the top entrance
 * each open the purchase screen with their own entry point. On the free tab, tapping a row
 * connects the VPN service to that node and marks only that row as selected.
 */
package com.midevel.vpn

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.bg.BaseService.State
import com.midevel.vpn.billingpay.BuyVpnActivity
import com.midevel.vpn.main.nodes.ServerNodesActivity
import com.midevel.vpn.safe.proxy.fast.secure.R
import com.midevel.vpn.start.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ServerListTest : AppTest() {
    private fun ViewGroup.kids() = (0 until childCount).map { getChildAt(it) }
    private fun View.str(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "-" }
    /**
     * Each poll takes the next started activity; ones of other classes are dropped and cannot be
     * looked for afterwards.
     */
    private fun started(cls: Class<*>): Intent {
        var intent: Intent? = null
        waitFor("${cls.simpleName} started") { intent = shadowOf(app).nextStartedActivity; intent?.component?.className == cls.name }
        return intent!!
    }
    private fun View.res(id: Int) = shadowOf(findViewById<ImageView>(id).drawable!!).createdFromResId

    /** The location icon's server list: tabs, rows, a free node connects (start, then reload), VIP rows and "try fastest" open the purchase screen. */
    @Test
    fun serverList() {
        val main = signedInMain().get()
        main.findViewById<View>(R.id.nav_location).performClick()
        val list = Robolectric.buildActivity(ServerNodesActivity::class.java, started(ServerNodesActivity::class.java)).setup().get()
        val tabs = list.findViewById<ViewGroup>(R.id.tabLayout).kids().map { it as TextView }
        assertEquals(listOf("Faster servers", "Free servers"), tabs.map { it.text.toString() })
        val pager = list.findViewById<ViewGroup>(R.id.viewPager)
        // The pager's current page is taken to be its one visible child.
        val page = { pager.kids().single { it.visibility == View.VISIBLE } }
        val rows = { page().findViewById<ViewGroup>(R.id.recycler_view).kids() }
        // Rows are read only once every row's image is a bitmap 40 pixels wide.
        val flags = { rows().all { (it.findViewById<ImageView>(R.id.image).drawable as? BitmapDrawable)?.bitmap?.width == 40 } }
        waitFor("flags", condition = flags)
        assertEquals(listOf("United States - Los Angeles|VIP, fast streaming", "Japan - Tokyo|VIP, low latency"),
                rows().map { it.str(R.id.textView) + "|" + it.str(R.id.subtitleTextView) })
        // VIP rows show ic_signal, while free rows show one of two signal levels.
        assertEquals(listOf(R.drawable.ic_signal, R.drawable.ic_signal), rows().map { it.res(R.id.freeStatusView) })
        fun opensPurchaseFrom(v: View) = v.performClick().let { started(BuyVpnActivity::class.java).getStringExtra("extra_from") }
        assertEquals("server_location_node", opensPurchaseFrom(rows()[1]))
        assertEquals("server_location_try_fastest", opensPurchaseFrom(page().findViewById(R.id.vip_top_buy_entrance)))

        tabs[1].performClick()
        waitFor("free flags", condition = flags)
        assertEquals(listOf("Germany - Frankfurt|Free, stable", "Singapore|Free, busy at peak hours", "United Kingdom - London|-"),
                rows().map { it.str(R.id.textView) + "|" + it.str(R.id.subtitleTextView) })
        assertEquals(true, rows().all { it.res(R.id.freeStatusView) in listOf(R.drawable.ic_signal_one, R.drawable.ic_signal_two) })
        // Binds the VPN service directly to read its state and active profile name.
        val service = IShadowsocksService.Stub.asInterface(Host.vpnService(app).onBind(Intent()))
        // Connects to row 1 and then row 0, so the selection must move from one row to the other.
        for (i in listOf(1, 0)) {
            rows()[i].performClick()
            // The row counts as connected when the state is Connected and the profile name equals
            // the row's title.
            waitFor("connected to row $i") { service.state == State.Connected.ordinal && service.profileName == rows()[i].str(R.id.textView) }
            assertEquals(listOf(i), rows().indices.filter { rows()[it].isSelected })
        }
    }
}
