package com.midevel.vpn

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.midevel.vpn.main.MainActivity
import com.midevel.vpn.safe.proxy.fast.secure.R
import com.midevel.vpn.start.Host
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

/**
 * Runs the app as Android would, against the stub API server, with the host's part done by Host.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startHost() {
        Host.startApiServer()
        Host.vpnService(app)
        ShadowVpnService.setPrepareResult(null) // the user has consented to the VPN before
    }

    fun pump() = Host.pump(app)

    fun idleFor(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        pump()
    }

    fun waitFor(what: String, millis: Long = 15000, condition: () -> Boolean) =
            assertTrue(what, Host.waitFor(app, millis) { condition() })

    /** The server log from line [from] on. */
    fun serverLog(from: Int = 0): List<String> = Host.serverLog().drop(from)

    fun waitForRequest(prefix: String, from: Int = 0): String {
        waitFor("server got $prefix") { serverLog(from).any { it.startsWith(prefix) } }
        return serverLog(from).last { it.startsWith(prefix) }
    }

    fun launchMain(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /** Launches the main screen and waits until sign-in has ended and the nodes are pinged. */
    fun signedInMain(): ActivityController<MainActivity> {
        val controller = launchMain()
        waitFor("signed in") { controller.get().findViewById<View>(R.id.loading_view).visibility == View.GONE }
        waitFor("nodes pinged") { com.midevel.vpn.client.VpnClient.vpnNodes!!.any { it.pingTime >= 0 } }
        return controller
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
}
