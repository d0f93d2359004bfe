/*
 * Drives the connect button on a signed-in main screen through the branches that must stop before
 * starting the VPN service, checking each branch's message and that no service start was queued.
 */
package com.midevel.vpn

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.midevel.vpn.account.VpnAccount
import com.midevel.vpn.safe.proxy.fast.secure.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

class ConnectBranchesTest : AppTest() {
    /** With an IP limit, or with no network, a tap shows its toast and starts nothing. */
    @Test
    fun ipLimitOrNoNetworkShowsAToast() {
        val main = signedInMain().get()
        // A lambda, so each call reads the newest toast; the text is read from the app's custom
        // toast layout.
        val toast = { ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.xlui_toast_text).text.toString() }
        VpnAccount.setLimitIp(JSONObject("""{"result":"ip_forbidden"}"""))
        main.findViewById<View>(R.id.connect_btn).performClick()
        assertEquals(app.getString(R.string.ip_limit_error), toast())
        assertNull(shadowOf(app).peekNextStartedService())
        // Clears the limit so that the second click reaches the network check instead.
        VpnAccount.setLimitIp(null)

        // With no active network info, a check of the active network sees the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        main.findViewById<View>(R.id.connect_btn).performClick()
        assertEquals(app.getString(R.string.network_retry_tips), toast())
        assertNull(shadowOf(app).peekNextStartedService())
    }

    /** A refused VPN consent shows the permission snackbar and starts nothing. */
    @Test
    fun refusedVpnPermissionShowsASnackbar() {
        val main = signedInMain().get()
        // A non-null prepare intent means consent is still needed, so the app must launch the
        // consent activity for a result.
        ShadowVpnService.setPrepareResult(Intent("consent"))
        main.findViewById<View>(R.id.connect_btn).performClick()
        val consent = shadowOf(main).nextStartedActivityForResult
        assertEquals(1, consent.requestCode)
        // Cancelling the consent stands for the user refusing it.
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        val texts = (0 until main.snackbar.childCount).map { (main.snackbar.getChildAt(it) as? TextView)?.text.toString() }
        assertTrue(texts.toString(), app.getString(R.string.vpn_permission_denied) in texts)
        assertNull(shadowOf(app).peekNextStartedService())
    }
}
