/*
 * Checks the first-open guide. After sign-in it starts once and a preference flag records this, so
 * pausing, resuming or relaunching the main screen does not start it again. Each of its three
 * buttons is then tried on a fresh guide activity, which must finish and report its click id. The
 * event log must show three trial offers and one failed trial purchase.
 */
package com.midevel.vpn

import android.view.View
import com.midevel.vpn.main.FirstOpenGuideActivity
import com.midevel.vpn.main.MainPageSpHelper
import com.midevel.vpn.safe.proxy.fast.secure.R
import com.midevel.vpn.start.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class FirstOpenGuideTest : AppTest() {
    /**
     * Consumes one started activity from the application's queue and tells whether it was the
     * guide.
     */
    private fun guideStarted() = shadowOf(app).nextStartedActivity?.component?.className == FirstOpenGuideActivity::class.java.name

    /** The guide opens once after sign-in, offers the trial, and each choice leaves and is reported. */
    @Test
    fun firstOpenGuide() {
        val main = signedInMain()
        waitFor("guide started") { guideStarted() }
        waitFor("shown once") { MainPageSpHelper.sInstance.mPreferences.getBoolean("key_first_open_guide", false) }
        main.pause().resume()
        launchMain()
        // No guide may start within 1500 ms of the relaunch.
        assertFalse(Host.waitFor(app, 1500) { guideStarted() })
        val clicks = { hubbleEvents("midevel_startup").mapNotNull { it["clickid"] } }
        // Both no_thanks_btn and close_btn report clickid close; only the trial button reports
        // try_vip_free.
        for ((button, clickId) in listOf(R.id.no_thanks_btn to "close", R.id.close_btn to "close", R.id.free_try_btn to "try_vip_free")) {
            val guide = Robolectric.buildActivity(FirstOpenGuideActivity::class.java).setup().get()
            waitFor("trial offered") { guide.findViewById<View>(R.id.free_try_btn).visibility == View.VISIBLE }
            guide.findViewById<View>(button).performClick()
            assertTrue(guide.isFinishing)
            assertEquals(clickId, clicks().last())
        }
        assertEquals(3, hubbleEvents("midevel_startup").count { it["attribute1"] == "first_access_free_try_show" })
        // Only the trial button leads to a purchase, which fails and is reported once with the
        // monthly product and its price.
        waitFor("trial purchase reported") { payResults() == listOf("first_access_try_vipfree/fail/1/midevel_vip_month/\$6.99") }
    }
}
