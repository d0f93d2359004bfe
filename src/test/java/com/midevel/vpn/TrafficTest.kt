/*
 * A Robolectric shadow of TrafficStats makes received bytes grow at a fixed rate of the virtual
 * clock. The test checks the speed shown, the stored top speed and the heartbeat body. It also
 * checks the top-speed report sent by the next initialization. Only TrafficTest installs the
 * shadow, through @Config.
 */
package com.midevel.vpn

import android.content.Context
import android.net.TrafficStats
import android.os.SystemClock
import android.view.View
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService
import com.midevel.vpn.app.AppInitializer
import com.midevel.vpn.safe.proxy.fast.secure.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(TrafficStats::class)
class ShadowUidTraffic {
    companion object {
        /** 1.5 MB received per second of the virtual clock. */
        @JvmStatic @Implementation fun getUidRxBytes(uid: Int) = SystemClock.elapsedRealtime() * 1572864 / 1000
        /**
         * Sent bytes stay at zero throughout.
         */
        @JvmStatic @Implementation fun getUidTxBytes(uid: Int) = 0L
    }
}

@Config(shadows = [ShadowUidTraffic::class])
class TrafficTest : AppTest() {
    /** Speed shown, top speed kept, heartbeats post the increment, the next launch reports the top speed once. */
    @Test
    fun speedHeartbeatAndTopSpeed() {
        val main = signedInMain().get()
        main.findViewById<View>(R.id.connect_btn).performClick()
        waitFor("connected") { main.state == BaseService.State.Connected }
        val from = serverLog().size
        // At 1572864 bytes per second, any one-second sample is 1572864 / 1048576 = 1.5 MB, which
        // is the 1.5MB/s expected next.
        idleFor(2000)
        assertEquals("1.5MB/s", main.text(R.id.down_speed_tip))
        val sp = app.getSharedPreferences("basic_main_sp", Context.MODE_PRIVATE)
        assertEquals(1572864L, sp.getLong("TRAFFIC_MAX_SPEED", 0))
        // Each check idles 500 ms first, moving the virtual clock towards the next heartbeat.
        waitFor("heartbeat", 20000) { idleFor(500); serverLog(from).any { it.startsWith("POST /bridge/heartbeat") } }
        // The logged line is the method, the path and then the body; dropping the first two
        // space-separated fields leaves the JSON.
        val beat = JSONObject(waitForRequest("POST /bridge/heartbeat", from).substringAfter(' ').substringAfter(' '))
        val profile = Core.currentProfile!!.first
        assertEquals(profile.host, beat.getString("server"))
        assertEquals(profile.remotePort, beat.getInt("port"))
        assertTrue(beat.toString(), beat.getLong("incre_traffic") >= 1572864)

        AppInitializer.initOnApplicationCreate(app)
        waitFor("top speed reported") { serverLog(from).any { "[\"speed\"]" in it && "\"max_speed\":\"1572864\"" in it } }
        // The -1 default tells a stored 0 from a missing key, so the report must write 0 rather
        // than remove the key.
        assertEquals(0L, sp.getLong("TRAFFIC_MAX_SPEED", -1))
    }
}
