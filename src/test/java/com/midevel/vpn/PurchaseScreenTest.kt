/*
 * Checks the purchase screen against the server's product list and the event log. Two top-level
 * helpers, also used by other tests, turn HubbleAgent log lines into parameter maps: hubbleEvents
 * keeps one event id's lines, and payResults narrows them to non-VIP pay_result events. Regular
 * goods must appear as rows with a buy button, shortest period first, with the trial in its own
 * row. Tapping a row ends unpaid and reports a failed result from the screen's entry point.
 */
package com.midevel.vpn

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.midevel.vpn.billingpay.BuyVpnActivity
import com.midevel.vpn.safe.proxy.fast.secure.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog

/** The Hubble stand-in's logged events of [id], each as its parameters. */
fun hubbleEvents(id: String) = ShadowLog.getLogsForTag("HubbleAgent").map { it.msg }.filter { it.startsWith("onEvent: $id {") }
        .map { it.substringAfter("{").substringBefore("} common=").split(", ").associate { p -> p.substringBefore("=") to p.substringAfter("=") } }

/** The pay_result events, as "from/result/errcode/sku/price". */
fun payResults() = hubbleEvents("midevel_pay").filter { it["attribute1"] == "pay_result" && it["is_vip"] == "0" }
        .map { listOf("from", "result", "errcode", "payment_type", "payment_amount").joinToString("/") { k -> it[k].toString() } }

class PurchaseScreenTest : AppTest() {
    /** The goods with the store's details, shortest first, the trial apart; a tap ends unpaid and is reported. */
    @Test
    fun purchaseScreen() {
        val intent = Intent(app, BuyVpnActivity::class.java).putExtra("extra_from", "leftframe_upgrade")
        val buy = Robolectric.buildActivity(BuyVpnActivity::class.java, intent).setup().get()
        val list = buy.findViewById<ViewGroup>(R.id.buy_lin)
        waitFor("goods") { list.childCount > 0 }
        waitForRequest("POST /pay_in_app/product/list?package_name=${app.packageName}")
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // The third row is the trial and has no buy_btn, hence null.
        assertEquals(listOf("1 Week VIP \$2.99", "12 Months VIP \$39.99", null),
                rows.map { it.findViewById<TextView>(R.id.buy_btn)?.text?.toString() })
        assertNotNull(rows[2].findViewById<View>(R.id.free_try_btn))
        // The reported from is the extra_from value; the result is fail with errcode 1, the weekly
        // product and its price.
        rows[0].performClick()
        waitFor("reported") { payResults() == listOf("leftframe_upgrade/fail/1/midevel_vip_week/\$2.99") }
    }
}
