/*
 * Covers the main screen's navigation drawer and what each item leads to. Helpers collect visible
 * texts, search the HubbleAgent log for events, register resolvers so the package manager finds a
 * handler for an intent, and read which rate-bar stars are lit. Started intents are taken one at a
 * time from the activity shadow's queue. The queue is drained after sign-in, so each step reads
 * only what it started. A second test checks ApkHelper's store-page fallback on a bare activity.
 */
package com.midevel.vpn

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import com.midevel.vpn.billingpay.BuyVpnActivity
import com.midevel.vpn.main.rate.RateDialog
import com.midevel.vpn.main.settings.AboutActivity
import com.midevel.vpn.safe.proxy.fast.secure.R
import com.xl.basic.coreutils.android.ApkHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class DrawerTest : AppTest() {
    /**
     * Collects texts depth-first in child order; views that are neither text views nor groups add
     * nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * True if any HubbleAgent message contains every given part.
     */
    private fun reported(vararg parts: String) =
            ShadowLog.getLogsForTag("HubbleAgent").any { l -> parts.all { it in l.msg } }

    /**
     * Registers an activity for this action and data, so lookups for the intent find a handler. A
     * null uri registers an intent without data, as used for the share chooser.
     */
    private fun handle(uri: String?, action: String = Intent.ACTION_VIEW) =
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(action, uri?.let(Uri::parse)),
                    ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "h"; name = "h.A" } })

    /**
     * One entry per star in the shared rate bar, true when that star's drawable came from
     * ic_star_lit.
     */
    private fun lit(): List<Boolean> = (0 until RateDialog.sRateBar.childCount).map {
        shadowOf((RateDialog.sRateBar.getChildAt(it) as ImageView).drawable).createdFromResId == R.drawable.ic_star_lit
    }

    /** The drawer and each of its items. */
    @Test
    fun drawerItems() {
        val main = launchMain().get()
        waitFor("signed in") { main.findViewById<View>(R.id.loading_view).visibility == View.GONE }
        // Drains activities started during sign-in so that started() later returns only what
        // drawer items start.
        while (shadowOf(main).nextStartedActivity != null) Unit
        val nav = main.findViewById<View>(R.id.navigation)
        val started = { shadowOf(main).nextStartedActivity }
        // Opens the drawer, checks its five rows in fixed order, and clicks the row whose only
        // text is title. It then expects a leftframe_click event with that clickId.
        fun tap(title: String, clickId: String) {
            main.findViewById<View>(R.id.nav_menu).performClick()
            assertTrue(main.drawer.isDrawerOpen(GravityCompat.START))
            assertEquals(View.VISIBLE, nav.visibility)
            val rows = (nav as ViewGroup).getChildAt(0) as ViewGroup
            assertEquals(listOf("Rate us", "About", "Privacy policy", "Share", "Upgrade to VIP"),
                    (0 until rows.childCount).map { texts(rows.getChildAt(it)).single() })
            (0 until rows.childCount).map { rows.getChildAt(it) }.single { texts(it) == listOf(title) }.performClick()
            pump()
            assertTrue(reported("midevel_leftframe", "attribute1=leftframe_click", "clickid=$clickId"))
        }
        val pkg = app.packageName
        fun rate(): RateDialog {
            tap("Rate us", "rate_us")
            val dialog = ShadowDialog.getLatestDialog() as RateDialog
            assertTrue(dialog.isShowing)
            // The star assertions below run only after the gesture view has become visible.
            waitFor("star sequence ran") { RateDialog.sRateGesture.visibility == View.VISIBLE }
            return dialog
        }
        var dialog = rate()
        // After the sequence all five stars are lit; setSelectedNumber(2) then lights only the
        // first two.
        assertEquals(List(5) { true }, lit())
        RateDialog.sRateBar.setSelectedNumber(2)
        assertEquals(listOf(true, true, false, false, false), lit())
        // With a handler for the market URI, tapping the fifth star (score 5) opens the store page
        // and closes the dialog.
        handle("market://details?id=$pkg")
        RateDialog.sRateBar.getChildAt(4).performClick()
        pump()
        assertEquals("market://details?id=$pkg", started().dataString)
        assertTrue(reported("rate_guidance_click", "score=5"))
        assertFalse(dialog.isShowing)
        dialog = rate()
        // The third star (score 3) is reported and closes the dialog, but unlike score 5 it starts
        // nothing.
        RateDialog.sRateBar.getChildAt(2).performClick()
        pump()
        assertTrue(reported("rate_guidance_click", "score=3"))
        assertFalse(dialog.isShowing)
        assertNull(started())
        dialog = rate()
        dialog.mRateCloseBtn.performClick()
        assertFalse(dialog.isShowing)

        tap("About", "about")
        val intent = started()
        assertEquals(AboutActivity::class.java.name, intent.component!!.className)
        val about = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        val logo = about.findViewById<View>(R.id.about_logo)
        val t = SystemClock.uptimeMillis()
        // Actions 0 and 1 are MotionEvent down and up, 60 ms apart. Two down-up pairs on the logo
        // open the application information dialog.
        listOf(0, 1, 0, 1).forEachIndexed { i, action ->
            logo.dispatchTouchEvent(MotionEvent.obtain(t, t + 60L * i, action, 10f, 10f, 0))
        }
        val info = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("ApplicationInformation", shadowOf(info).title)
        val message = shadowOf(info).message.toString()
        assertTrue(message, "PackageName: $pkg" in message)
        // The negative button copies the dialog's message to the clipboard.
        info.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        pump()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals(message, clipboard.primaryClip!!.getItemAt(0).text.toString())

        val policy = "https://docs.example/vpn-privacy-policy.html"
        // With no handler for the policy URL, the link shows in a snackbar. After handle(policy),
        // the same item opens it instead.
        tap("Privacy policy", "policy")
        assertTrue(policy in texts(main.findViewById(R.id.snackbar)))
        handle(policy)
        tap("Privacy policy", "policy")
        assertEquals(policy, started().dataString)

        // A handler for the chooser action lets the share item's chooser start.
        handle(null, Intent.ACTION_CHOOSER)
        tap("Share", "share")
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "text/plain", send.action to send.type)
        assertTrue(pkg in send.getStringExtra(Intent.EXTRA_TEXT)!!)

        tap("Upgrade to VIP", "upgrade")
        val buy = started()
        assertEquals(BuyVpnActivity::class.java.name, buy.component!!.className)
        // The purchase screen learns its entry point through extra_from.
        assertEquals("leftframe_upgrade", buy.getStringExtra("extra_from"))
    }

    /** With no store app the store's web page opens; with neither, nothing starts. */
    @Test
    fun storePageFallback() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val web = "https://play.google.com/store/apps/details?id=p"
        // With neither a store app nor a web handler, nothing starts. Once the web URL has a
        // handler, the store's web page opens.
        ApkHelper.launchAppMarket(activity, "p")
        assertNull(shadowOf(activity).nextStartedActivity)
        handle(web)
        ApkHelper.launchAppMarket(activity, "p")
        assertEquals(web, shadowOf(activity).nextStartedActivity.dataString)
    }
}
