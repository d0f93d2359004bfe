/*
 * Application class that registers itself as a global object when constructed. It hands startup to
 * AppInitializer and refreshes notification channels when the configuration changes.
 */
package com.midevel.vpn.app

import android.app.Application
import android.content.res.Configuration
import com.github.shadowsocks.Core
import com.xl.basic.coreutils.application.XLApplicationBase

class App : Application() {
    init {
        XLApplicationBase.LAZY_LOAD.sInstance.putGlobalObject(javaClass, this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Core.updateNotificationChannels()
    }

    override fun onCreate() {
        super.onCreate()
        AppInitializer.initOnApplicationCreate(this)
    }
}
