/*
 * Unit checks for main-screen helpers with no activity involved. They cover DownloadCenterUtil's
 * speed text and its LRU cache counters, ConvertUtil's byte units, ConnectStatusView's time
 * format, animation and clock, and VpnNode's Parcel round trip. The view tests build
 * ConnectStatusView directly and set its fields by hand.
 */
package com.midevel.vpn

import android.os.Parcel
import android.view.View
import com.github.shadowsocks.bg.BaseService
import com.midevel.vpn.client.VpnNode
import com.midevel.vpn.main.connect.ConnectStatusView
import com.midevel.vpn.utils.DownloadCenterUtil
import com.xl.basic.coreutils.misc.ConvertUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MainScreenRulesTest : AppTest() {
    /** The speed text, its bucketed cache and eviction, and the byte units. */
    @Test
    fun speedTextAndCache() {
        val impl = DownloadCenterUtil.Impl()
        val cache = impl.mSpeedTextCache
        assertEquals("0B/s", impl.convertSpeedText(0))
        assertEquals("1.5MB/s", impl.convertSpeedText(1572864))
        // 1572864 is 1.5 × 1048576. Adding 40000 still shows 1.5MB/s and counts as a cache hit, so
        // nearby speeds share one text. The four calls give 3 misses and 1 hit.
        assertEquals("1.5MB/s", impl.convertSpeedText(1572864 + 40000))
        assertEquals("1.5KB/s", impl.convertSpeedText(1536))
        assertEquals(3 to 1, cache.mMissCount to cache.mHitCount)

        val speeds = DownloadCenterUtil.Impl()
        val fresh = speeds.mSpeedTextCache
        // Speeds 0 to 99 each miss and fill a fresh cache to 100 entries.
        for (s in 0L until 100) speeds.convertSpeedText(s)
        assertEquals(100 to 100, fresh.mMissCount to fresh.mLRUCache.size())
        // A 101st distinct speed with no hits clears the cache and resets both counters, leaving
        // only this entry.
        speeds.convertSpeedText(100)
        assertEquals(listOf(0, 0, 1), listOf(fresh.mMissCount, fresh.mHitCount, fresh.mLRUCache.size()))
        // With the hit count raised to 1000, speeds 101 to 600 add 500 misses without a reset. The
        // next miss, at speed 601, resets both counters.
        fresh.mHitCount = 1000
        for (s in 101L..600) speeds.convertSpeedText(s)
        assertEquals(500, fresh.mMissCount)
        speeds.convertSpeedText(601)
        assertEquals(0 to 0, fresh.mMissCount to fresh.mHitCount)

        val units = ConvertUtil.BYTE_SPEED_UNITS
        // 1023 stays in B and 1024 moves to KB; the last argument puts a space before the unit.
        assertEquals("1023B/s", ConvertUtil.convertToBytesUnitString(1023, 1, units, false))
        assertEquals("1.0KB/s", ConvertUtil.convertToBytesUnitString(1024, 1, units, false))
        // 9 shl 28 is 9 × 2^28 = 2.25 × 2^30, which shows as 2.3 with one decimal.
        assertEquals("2.3 GB/s", ConvertUtil.convertToBytesUnitString(9L shl 28, 1, units, true))
        // 2^50 bytes shows as 1024.00TB, so no unit beyond TB is used.
        assertEquals("1024.00TB/s", ConvertUtil.convertToBytesUnitString(1L shl 50, 2, units, false))
    }

    /** The connected time's format. */
    @Test
    fun connectedTimeFormat() {
        val view = ConnectStatusView(app, null)
        val shown = { ms: Long -> view.mDuration = ms; view.setDurationViewData(); view.mConnectTimeTextView.text.toString() }
        // 1500 ms shows 2 seconds, so half a second rounds up. 3723000 ms is 1 h 2 min 3 s. Hours
        // are not capped at two digits, and a negative duration shows as zero.
        assertEquals(listOf("00:00:02", "01:02:03", "100:00:00", "00:00:00"),
                listOf(1500L, 3723000L, 360000000L, -5000L).map(shown))
    }

    /** Leaving Connected mid-animation keeps the connected layout hidden; a detach stops the clock. */
    @Test
    fun connectAnimationAndClockStop() {
        val view = ConnectStatusView(app, null)
        view.changeState(BaseService.State.Connected)
        // Stopping before the connect animation ends must still leave the connected layout hidden
        // and the duration at 0.
        view.changeState(BaseService.State.Stopped)
        idleFor(3000)
        assertEquals(View.GONE, view.mConnectedView.visibility)
        assertEquals(0L, view.mDuration)

        view.changeState(BaseService.State.Connected)
        idleFor(2000)
        // After detaching, the duration must stay at its value while the clock runs on.
        view.onDetachedFromWindow()
        val detachedAt = view.mDuration
        idleFor(3000)
        assertEquals(detachedAt, view.mDuration)
    }

    /** A node keeps every parcelled field through a Parcel, but not its profile. */
    @Test
    fun vpnNodeParcel() {
        val node = VpnNode().apply {
            name = "n"; desc = "d"; server = "s"; port = 8388; password = "p"; method = "m"; countryCode = "JP"
            // toProfile(null) is called so the source node has a profile, yet the node read back
            // must have mProfile null.
            connectivityRate = 0.75; isFree = true; iconUrl = "i"; pingTime = 42; toProfile(null)
        }
        val parcel = Parcel.obtain()
        node.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val read = VpnNode.CREATOR.createFromParcel(parcel)
        val fields = { n: VpnNode -> listOf(n.name, n.desc, n.server, n.port, n.password, n.method, n.countryCode, n.connectivityRate, n.isFree, n.iconUrl, n.pingTime) }
        assertEquals(fields(node), fields(read))
        assertNull(read.mProfile)
    }
}
