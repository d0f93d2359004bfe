/*
 * startTunnel runs on a start command or a reload broadcast. It stops any earlier tunnel, enters
 * Connecting and the foreground, and posts connect. connect starts the ProxyTunnel and then enters
 * Connected, or stops with the error. stopRunner tears all of this down on close, revoke or
 * failure. Each state change goes to every registered callback as an ordinal. Traffic ticks repost
 * on the main handler at the shortest listener interval and derive rates from Android's per-uid
 * byte counters.
 */
package com.github.shadowsocks.bg

import android.app.Notification
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Process
import android.os.RemoteCallbackList
import android.os.SystemClock
import com.github.shadowsocks.Core
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.database.Profile
import com.midevel.vpn.client.VpnClient
import com.midevel.vpn.client.VpnConnectStat
import com.midevel.vpn.safe.proxy.fast.secure.R

/**
 * The VPN service. It runs the tunnel for the current profile in the foreground, reports its
 * state to the bound screens, and sends them the traffic while they listen.
 */
class VpnService : android.net.VpnService() {
    companion object {
        const val NOTIFICATION_ID = 1
        const val PUSH_ACTION = "vpn_app_push_action"
    }

    /**
     * Starts as Stopped, so the first start command runs startTunnel and a close before any start
     * is ignored.
     */
    private var state = BaseService.State.Stopped
    private var profile: Profile? = null
    private val tunnel = ProxyTunnel()
    private val handler = Handler(Looper.getMainLooper())
    private val callbacks = RemoteCallbackList<IShadowsocksServiceCallback>()
    /**
     * Interval in ms for each listening client, keyed by the client's binder.
     */
    private val bandwidthListeners = mutableMapOf<IBinder, Long>()
    private var receiverRegistered = false
    /**
     * lastTraffic and lastTrafficTime hold the previous tick's totals and time, from which
     * trafficTick derives rates.
     */
    private var lastTraffic = TrafficStats()
    private var lastTrafficTime = 0L
    /**
     * The per-uid counters at connect; subtracting them makes totals start at zero for each
     * connection.
     */
    private var trafficBase = TrafficStats()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Core.ACTION_RELOAD -> startTunnel()
                Core.ACTION_CLOSE -> stopRunner()
            }
        }
    }

    /**
     * Its methods run on binder threads; the bandwidth ones post to the main handler so
     * bandwidthListeners changes on one thread only.
     */
    private val binder = object : IShadowsocksService.Stub() {
        override fun getState() = this@VpnService.state.ordinal
        override fun getProfileName() = profile?.name ?: "Idle"
        override fun registerCallback(cb: IShadowsocksServiceCallback) {
            callbacks.register(cb)
        }

        override fun startListeningForBandwidth(cb: IShadowsocksServiceCallback, timeout: Long) {
            handler.post {
                val wasIdle = bandwidthListeners.isEmpty()
                bandwidthListeners[cb.asBinder()] = timeout
                // Starts ticking only for the first listener while connected; later listeners join
                // the running tick, whose interval postTraffic recomputes each time.
                if (wasIdle && this@VpnService.state == BaseService.State.Connected) scheduleTraffic()
            }
        }

        override fun stopListeningForBandwidth(cb: IShadowsocksServiceCallback) {
            handler.post { bandwidthListeners.remove(cb.asBinder()) }
        }

        override fun unregisterCallback(cb: IShadowsocksServiceCallback) {
            stopListeningForBandwidth(cb)
            callbacks.unregister(cb)
        }
    }

    /**
     * The system binds with SERVICE_INTERFACE and gets the platform binder; other binds, such as
     * ShadowsocksConnection's, get this app binder.
     */
    override fun onBind(intent: Intent): IBinder? =
            if (intent.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start command in any state but Stopped changes nothing.
        if (state == BaseService.State.Stopped) startTunnel()
        return START_NOT_STICKY
    }

    override fun onRevoke() = stopRunner()

    override fun onDestroy() {
        cancelTasks()
        callbacks.kill()
        super.onDestroy()
    }

    private val connect = Runnable {
        val profile = profile ?: return@Runnable
        try {
            tunnel.start(profile)
        } catch (e: Exception) {
            VpnConnectStat.onConnectEnd()
            stopRunner(e.message)
            return@Runnable
        }
        // A base of zero returns the raw counters, which then become the base for this connection.
        trafficBase = uidTraffic(TrafficStats())
        changeState(BaseService.State.Connected)
        VpnConnectStat.onConnectSuccess()
        if (bandwidthListeners.isNotEmpty()) scheduleTraffic()
    }

    private val trafficTick = Runnable {
        val now = SystemClock.elapsedRealtime()
        // Clamped to 1 ms so that two ticks within one millisecond don't divide by zero. Example:
        // 500000 more bytes sent over 2000 ms gives a txRate of 250000 bytes per second.
        val elapsed = (now - lastTrafficTime).coerceAtLeast(1)
        val total = uidTraffic()
        val stats = TrafficStats((total.txTotal - lastTraffic.txTotal) * 1000 / elapsed,
                (total.rxTotal - lastTraffic.rxTotal) * 1000 / elapsed, total.txTotal, total.rxTotal)
        lastTraffic = stats
        lastTrafficTime = now
        broadcast { if (bandwidthListeners.contains(it.asBinder())) it.trafficUpdated(0, stats) }
        VpnClient.onTrafficUpdated(stats)
        // Reposts itself; the chain ends once no listener is left.
        postTraffic()
    }

    /**
     * Starts the tunnel with the current profile, or restarts it when one runs.
     */
    private fun startTunnel() {
        val profile = Core.currentProfile?.first
        if (profile == null) {
            val msg = getString(R.string.profile_empty)
            // When already stopped, only the message is sent, with the state left at Stopped;
            // otherwise the running tunnel is torn down with the message.
            if (state == BaseService.State.Stopped) changeState(state, msg) else stopRunner(msg)
            stopSelf()
            return
        }
        // Stops any earlier tunnel and pending tasks first, so a reload leaves neither two tunnels
        // nor a stale connect queued.
        cancelTasks()
        tunnel.stop()
        this.profile = profile
        if (!receiverRegistered) {
            val filter = IntentFilter().apply {
                addAction(Core.ACTION_RELOAD)
                addAction(Core.ACTION_CLOSE)
            }
            // From API 33 the receiver is registered as not exported, so other apps can't deliver
            // these actions to it.
            if (Build.VERSION.SDK_INT >= 33) registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            else registerReceiver(receiver, filter)
            receiverRegistered = true
        }
        VpnConnectStat.onConnectStart(profile)
        changeState(BaseService.State.Connecting)
        startForeground(NOTIFICATION_ID, buildNotification(profile))
        handler.post(connect)
    }

    private fun stopRunner(msg: String? = null) {
        // A second close, or a revoke after a close, returns here.
        if (state == BaseService.State.Stopped) return
        changeState(BaseService.State.Stopping)
        cancelTasks()
        tunnel.stop()
        if (receiverRegistered) {
            unregisterReceiver(receiver)
            receiverRegistered = false
        }
        stopForeground(STOP_FOREGROUND_REMOVE)
        changeState(BaseService.State.Stopped, msg)
        VpnClient.onTrafficTerminate()
        stopSelf()
    }

    private fun cancelTasks() {
        handler.removeCallbacks(connect)
        handler.removeCallbacks(trafficTick)
    }

    private fun changeState(s: BaseService.State, msg: String? = null) {
        state = s
        val name = profile?.name
        broadcast { it.stateChanged(s.ordinal, name, msg) }
    }

    private fun broadcast(work: (IShadowsocksServiceCallback) -> Unit) {
        // beginBroadcast must be paired with finishBroadcast, hence the finally; a failing
        // callback, such as a dead client's, is caught so the rest are still reached.
        val count = callbacks.beginBroadcast()
        try {
            for (i in 0 until count) try {
                work(callbacks.getBroadcastItem(i))
            } catch (_: Exception) { }
        } finally {
            callbacks.finishBroadcast()
        }
    }

    /**
     * This app's traffic since the base (the connect), from Android's per-uid counters.
     */
    private fun uidTraffic(base: TrafficStats = trafficBase): TrafficStats {
        val uid = Process.myUid()
        // Negative counters, which mean the count is unsupported, are taken as 0.
        return TrafficStats(txTotal = android.net.TrafficStats.getUidTxBytes(uid).coerceAtLeast(0) - base.txTotal,
                rxTotal = android.net.TrafficStats.getUidRxBytes(uid).coerceAtLeast(0) - base.rxTotal)
    }

    /**
     * Sends the traffic every bandwidthTimeout ms (the shortest that a listener asked for) while
     * connected and listened to.
     */
    private fun scheduleTraffic() {
        handler.removeCallbacks(trafficTick)
        // Resets the rate baseline so that the first tick measures only the time since scheduling.
        lastTrafficTime = SystemClock.elapsedRealtime()
        lastTraffic = uidTraffic()
        postTraffic()
    }

    private fun postTraffic() {
        // The shortest interval wins, and with no listener nothing is posted. Example: listeners
        // at 1000 and 500 ms give a tick every 500 ms.
        val timeout = bandwidthListeners.values.minOrNull() ?: return
        handler.postDelayed(trafficTick, timeout)
    }

    private fun buildNotification(profile: Profile): Notification {
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val open = PendingIntent.getActivity(this, 0,
                Intent(this, Core.configureClass).setAction(PUSH_ACTION), flags)
        val buy = PendingIntent.getActivity(this, 1,
                Intent(this, Core.buyClass).setAction(PUSH_ACTION), flags)
        @Suppress("DEPRECATION")
        val builder = if (Build.VERSION.SDK_INT >= 26) Notification.Builder(this, Core.CHANNEL_VPN)
        else Notification.Builder(this)
        // An empty or null name falls back to host:port.
        val name = profile.name.takeUnless { it.isNullOrEmpty() } ?: profile.formattedName
        @Suppress("DEPRECATION")
        return builder.setSmallIcon(R.drawable.ic_service_active)
                .setContentTitle(getString(R.string.service_connected, name))
                .setContentIntent(open)
                .addAction(Notification.Action.Builder(null, getString(R.string.service_upgrade), buy).build())
                .setOngoing(true)
                .build()
    }
}
