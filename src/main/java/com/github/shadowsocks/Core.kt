/*
 * Holds the application and the two activity classes that the VPN service's notification opens. It
 * turns profile ids and service commands into database reads, a foreground start or broadcasts
 * limited to this package. init must run before any member that uses app or those classes, since
 * all three are lateinit. serviceClass and currentProfile read DataStore on each access, so they
 * follow the stored settings.
 */
package com.github.shadowsocks

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import com.github.shadowsocks.bg.VpnService
import com.github.shadowsocks.database.PrivateDatabase
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.preference.DataStore
import com.midevel.vpn.safe.proxy.fast.secure.R
import kotlin.reflect.KClass

/**
 * Entry points of the VPN core: the current profile and the service's start, stop and reload.
 */
object Core {
    const val ACTION_SERVICE = "com.github.shadowsocks.SERVICE"
    const val ACTION_CLOSE = "com.github.shadowsocks.CLOSE"
    const val ACTION_RELOAD = "com.github.shadowsocks.RELOAD"
    const val CHANNEL_VPN = "service-vpn"

    lateinit var app: Application
    lateinit var configureClass: Class<*>
    lateinit var buyClass: Class<*>

    /**
     * Only the mode "vpn" maps to a class; any other stored value throws UnknownError at each
     * access.
     */
    val serviceClass: Class<*>
        get() = when (DataStore.serviceMode) {
            "vpn" -> VpnService::class.java
            else -> throw UnknownError()
        }

    /**
     * The profile that DataStore.profileId names, paired with no second profile.
     */
    val currentProfile: Pair<Profile, Profile?>?
        get() = PrivateDatabase.profileDao.getById(DataStore.profileId)?.let { Pair(it, null) }

    fun init(app: Application, configureClass: KClass<out Any>, buyClass: KClass<out Any>) {
        this.app = app
        this.configureClass = configureClass.java
        this.buyClass = buyClass.java
        updateNotificationChannels()
    }

    fun updateNotificationChannels() {
        if (Build.VERSION.SDK_INT >= 26) {
            val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(NotificationChannel(CHANNEL_VPN,
                    app.getText(R.string.service_vpn), NotificationManager.IMPORTANCE_LOW))
        }
    }

    /**
     * Below API 28 the process name can't be read, so every process counts as the main one.
     */
    fun isCurrentMainProcess(): Boolean =
            Build.VERSION.SDK_INT < 28 || Application.getProcessName() == app.packageName

    /**
     * Stores the id first, so the profile is read back through currentProfile; null when no row
     * has that id.
     */
    fun switchProfile(id: Long): Profile? {
        DataStore.profileId = id
        return currentProfile?.first
    }

    /**
     * From API 26 a service started this way must call startForeground soon after;
     * VpnService.startTunnel does so.
     */
    fun startService() {
        val intent = Intent(app, serviceClass)
        if (Build.VERSION.SDK_INT >= 26) app.startForegroundService(intent) else app.startService(intent)
    }

    /**
     * Both broadcasts reach the service only while its receiver is registered, which is from
     * startTunnel until stopRunner.
     */
    fun reloadService() = app.sendBroadcast(Intent(ACTION_RELOAD).setPackage(app.packageName))

    fun stopService() = app.sendBroadcast(Intent(ACTION_CLOSE).setPackage(app.packageName))
}
