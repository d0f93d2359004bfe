/*
 * Acts as a launcher shortcut that turns the proxy service on or off. When the launcher sends a
 * create-shortcut request, it only returns a "toggle" shortcut that points back at this same
 * activity, then closes. Any other launch binds to the background service through
 * ShadowsocksConnection. Once the binder arrives, onServiceConnected reads the current state,
 * starts or stops the service and finishes, and onDestroy unbinds. The other callbacks stay empty
 * because only the connected event matters here.
 */
package com.github.shadowsocks

import android.app.Activity
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Build
import android.os.Bundle
import android.os.Handler

import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

import com.midevel.vpn.safe.proxy.fast.secure.R
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService

/**
 * Quick Toggle Shortcut.
 */
class QuickToggleShortcut : Activity(), ShadowsocksConnection.Callback {
    private val connection = ShadowsocksConnection(Handler(), false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.action == Intent.ACTION_CREATE_SHORTCUT) {
            setResult(Activity.RESULT_OK, ShortcutManagerCompat.createShortcutResultIntent(this,
                    ShortcutInfoCompat.Builder(this, "toggle").apply {
                        // The shortcut reopens this activity with ACTION_MAIN, which takes the
                        // else branch of onCreate and performs the toggle.
                        setIntents(arrayOf(Intent(this@QuickToggleShortcut, QuickToggleShortcut::class.java).setAction(Intent.ACTION_MAIN)))
                        setIcon(IconCompat.createWithResource(this@QuickToggleShortcut, R.drawable.ic_qu_shadowsocks_launcher))
                        setShortLabel(getString(R.string.quick_toggle))
                    }.build()))
            finish()
        } else {
            // Binding is asynchronous: the toggle happens later in onServiceConnected, and the
            // activity stays open until then.
            connection.connect(this, this)
            if (Build.VERSION.SDK_INT >= 25) ContextCompat.getSystemService(this, ShortcutManager::class.java)!!
                    .reportShortcutUsed("toggle")
        }
    }

    override fun onDestroy() {
        connection.disconnect(this)
        super.onDestroy()
    }

    override fun onServiceConnected(service: IShadowsocksService) {
        // The service reports its state as an ordinal, which is mapped back to the enum by its
        // position in values().
        val state = BaseService.State.values()[service.state]
        // A state that canStop is stopped, and only Stopped starts the service; a state that is
        // neither leaves the service as it is before finishing.
        if (state.canStop) Core.stopService() else if (state == BaseService.State.Stopped) Core.startService()
        finish()
    }

    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) { }
    override fun trafficUpdated(profileId: Long, stats: TrafficStats) { }
    override fun trafficPersisted(profileId: Long) { }
    override fun onServiceDisconnected() { }
    override fun onBinderDied() { }
}
