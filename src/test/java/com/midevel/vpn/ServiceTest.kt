/*
 * Robolectric tests that drive the VPN service through its AIDL binder and the app's activities.
 * They check the state read back, the notification's intents and the requests the test server
 * logged. useProfile stores a profile and makes it current; a start without one ends in Stopped
 * with the profile_empty message. Log sizes are taken before an action so that later lookups see
 * only the requests sent after it.
 */
package com.midevel.vpn

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import com.github.shadowsocks.Core
import com.github.shadowsocks.QuickToggleShortcut
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService.State
import com.github.shadowsocks.database.PrivateDatabase
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.preference.DataStore
import com.midevel.vpn.billingpay.BuyVpnActivity
import com.midevel.vpn.client.VpnClient
import com.midevel.vpn.main.MainActivity
import com.midevel.vpn.safe.proxy.fast.secure.R
import com.midevel.vpn.start.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ServiceTest : AppTest() {
    /**
     * This is a getter, so each read calls onBind on the service again and wraps the returned
     * binder with asInterface; no connection is held between reads.
     */
    private val binder get() = IShadowsocksService.Stub.asInterface(Host.vpnService(app).onBind(Intent()))
    /**
     * The binder gives the state as an ordinal into State.values().
     */
    private val state get() = State.values()[binder.state]

    /**
     * create returns the new row id, which must be set on the profile before switchProfile uses
     * it; the host node.test is what serviceStateRules later expects in the heartbeat.
     */
    private fun useProfile(name: String) = Profile().apply {
        this.name = name; host = "node.test"
        id = PrivateDatabase.profileDao.create(this)
        Core.switchProfile(id)
    }

    /** The shortcut is handed to the launcher; launched, it starts a stopped VPN and stops a running one. */
    @Test
    fun quickToggleShortcut() {
        val create = Robolectric.buildActivity(QuickToggleShortcut::class.java, Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)
        val result = shadowOf(create).resultIntent
        // With the ShortcutManagerCompat stub, this extra holds the last of the shortcut's
        // intents.
        val target = result.getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT)!!
        assertEquals(Intent.ACTION_MAIN, target.action)
        assertEquals(QuickToggleShortcut::class.java.name, target.component!!.className)
        assertEquals(app.getString(R.string.quick_toggle), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))
        assertTrue(create.isFinishing)

        useProfile("A")
        // The order assumes the service starts out Stopped: the first launch should connect and
        // the second should stop it.
        for (expected in listOf(State.Connected, State.Stopped)) {
            val toggle = Robolectric.buildActivity(QuickToggleShortcut::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
            waitFor("toggled to $expected") { state == expected }
            assertTrue(toggle.isFinishing)
        }
    }

    /** The notification opens the main screen and its button the purchase screen, each reporting the push click. */
    @Test
    fun notificationOpensScreensAndReportsClicks() {
        useProfile("A")
        Core.startService()
        waitFor("connected") { state == State.Connected }
        // Robolectric's ShadowService keeps the notification last passed to startForeground, and
        // savedIntent reads the Intent held by each PendingIntent.
        val notification = shadowOf(Host.vpnService(app)).lastForegroundNotification
        val open = shadowOf(notification.contentIntent).savedIntent
        val buy = shadowOf(notification.actions[0].actionIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals(BuyVpnActivity::class.java.name, buy.component!!.className)
        assertTrue(open.action == "vpn_app_push_action" && buy.action == open.action)
        val from = serverLog().size
        Robolectric.buildActivity(MainActivity::class.java, open).setup().destroy()
        Robolectric.buildActivity(BuyVpnActivity::class.java, buy).setup()
        // Each fragment is looked for on its own in any later line, so the order of the three
        // reports is not checked.
        for (text in listOf("\"clickid\":\"content\"", "\"clickid\":\"try_faster\"", "\"from\":\"permanent_tips\""))
            waitFor(text) { serverLog(from).any { text in it } }
    }

    /** Ctrl+G toggles the connection; a service-mode change rebinds the service. */
    @Test
    fun ctrlGTogglesAndModeChangeRebinds() {
        useProfile("A")
        val main = launchMain().get()
        val ctrlG = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_G, 0, KeyEvent.META_CTRL_ON)
        waitFor("bound") { main.state == State.Stopped }
        main.onKeyShortcut(KeyEvent.KEYCODE_G, ctrlG)
        waitFor("connected") { main.state == State.Connected }
        main.onKeyShortcut(KeyEvent.KEYCODE_G, ctrlG)
        waitFor("stopped") { main.state == State.Stopped }
        val seen = mutableListOf<State>()
        // The listener is set on the class, not on an instance, so it is cleared right after the
        // pump to stop it collecting states.
        MainActivity.stateListener = { seen += it }
        DataStore.publicStore.putString("serviceMode", "vpn")
        pump()
        MainActivity.stateListener = null
        assertEquals(State.Stopped, seen.lastOrNull())
    }

    /** VPN service: bound only it is Stopped; no profile stops with profile_empty; reload restarts with the new profile; stop ends the traffic. */
    @Test
    fun serviceStateRules() {
        val seen = mutableListOf<String>()
        binder.registerCallback(object : IShadowsocksServiceCallback.Stub() {
            override fun stateChanged(state: Int, profileName: String?, msg: String?) {
                // Nulls are dropped before joining, so a start with no profile logs Stopped and
                // the profile_empty text, and connecting A logs Connecting A.
                seen += listOfNotNull(State.values()[state], profileName, msg).joinToString(" ")
            }
            override fun trafficUpdated(profileId: Long, stats: TrafficStats) {}
        })
        assertEquals(State.Stopped, state)
        Core.startService()
        pump()
        useProfile("A")
        Core.startService()
        pump()
        useProfile("B")
        Core.reloadService()
        pump()
        VpnClient.isUpdate = true
        val from = serverLog().size
        Core.stopService()
        pump()
        assertEquals(listOf("Stopped " + app.getString(R.string.profile_empty), "Connecting A", "Connected A",
                "Connecting B", "Connected B", "Stopping B", "Stopped B"), seen)
        assertFalse(VpnClient.isUpdate)
        assertTrue(waitForRequest("POST /bridge/heartbeat", from).contains("\"server\":\"node.test\""))
    }
}
