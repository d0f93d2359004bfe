/*
 * A Robolectric test that clicks the trial buttons of the main screen and of the server list in
 * turn and checks the purchase results reported.
 */
package com.midevel.vpn

import android.view.View
import com.midevel.vpn.main.nodes.ServerNodesActivity
import com.midevel.vpn.safe.proxy.fast.secure.R
import org.junit.Test
import org.robolectric.Robolectric

class TrialButtonsTest : AppTest() {
    /** The trial buttons of the main screen and the server list start the trial purchase. */
    @Test
    fun trialButtons() {
        val main = signedInMain().get()
        val list = Robolectric.buildActivity(ServerNodesActivity::class.java).setup().get()
        val expected = mutableListOf<String>()
        for ((button, from) in listOf(main.findViewById<View>(R.id.free_try_btn) to "home_try_vipfree",
                list.findViewById<View>(R.id.try_frame) to "server_location_try_vipfree")) {
            waitFor("$from shown") { button.visibility == View.VISIBLE }
            button.performClick()
            // The expected list grows with each click and is compared whole, so the second click
            // must add its entry after the first one.
            expected += "$from/fail/1/midevel_vip_month/\$6.99"
            waitFor("$from reported") { payResults() == expected }
        }
    }
}
