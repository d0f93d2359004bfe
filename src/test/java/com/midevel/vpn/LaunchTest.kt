/*
 * Launches the app the way the launcher does, taking the activity class from the package's launch
 * intent, and checks its first state. The network queue is stopped before the activity is built,
 * so the loading view can be seen before sign-in answers, and is then restarted. Sign-in must end
 * with the loading view gone and an openlogin request in the server log.
 */
package com.midevel.vpn

import android.app.Activity
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.midevel.vpn.app.App
import com.midevel.vpn.billingpay.VPNPayManager
import com.midevel.vpn.main.MainActivity
import com.midevel.vpn.safe.proxy.fast.secure.R
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.network.volley.VolleyRequestManager
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric

class LaunchTest : AppTest() {
    /** The launcher opens in the non-VIP theme, drawer closed, "Connect", loading view until sign-in ends. */
    @Test
    fun launcherOpensMainScreen() {
        assertTrue(app is App)
        assertSame(app, XLApplicationBase.LAZY_LOAD.sInstance.mApplication)
        assertNotNull(VPNPayManager.sInstance.mBillingPayManager)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        val network = VolleyRequestManager.getRequestQueue().apply { stop() }
        val main = Robolectric.buildActivity(cls, launch).setup().get() as MainActivity
        // mThemeVip 2 goes with the non-VIP main theme checked on the next line.
        assertEquals(2, main.mThemeVip)
        assertEquals(R.style.Theme_Midevel_Main, main.themeResId)
        assertFalse(main.findViewById<DrawerLayout>(R.id.drawer).isDrawerOpen(GravityCompat.START))
        assertEquals("Connect", main.text(R.id.connect_btn_text))
        val loading = main.findViewById<View>(R.id.loading_view)
        assertEquals(View.VISIBLE, loading.visibility)
        network.start()
        waitFor("sign-in ended") { loading.visibility == View.GONE }
        assertTrue(serverLog().any { it.startsWith("POST /vpn_account/openlogin") })
    }
}
