/*
 * Runs one-time wiring when the application is created. It stores the application and its context
 * in shared library singletons, clears the network header getter and applies the theme. It then
 * initializes Core with the main and purchase activities and maps icon list preferences to a
 * bottom-sheet dialog. Billing and performance reporting start only in the main process.
 */
package com.midevel.vpn.app

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import com.midevel.vpn.billingpay.BuyVpnActivity
import com.midevel.vpn.billingpay.VPNPayManager
import com.midevel.vpn.client.VpnClient
import com.midevel.vpn.main.MainActivity
import com.midevel.vpn.xlui.theme.AppSkinManager
import com.github.shadowsocks.Core
import com.github.shadowsocks.preference.BottomSheetPreferenceDialogFragment
import com.github.shadowsocks.preference.IconListPreference
import com.takisoft.preferencex.PreferenceFragmentCompat
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.network.ThunderNetworkClient
import com.xl.basic.network.volley.VolleyRequestManager

object AppInitializer {
    init {
        XLApplicationBase.LAZY_LOAD.sInstance.putGlobalObject(javaClass, this)
    }

    fun initOnApplicationCreate(application: Application) {
        // Must be set before any code reads it, such as VpnAccount.updateAccount, which builds its
        // Preferences from this application's context.
        XLApplicationBase.LAZY_LOAD.sInstance.mApplication = application
        VolleyRequestManager.sImpl.mApplicationContext = application.applicationContext
        ThunderNetworkClient.Impl.sImpl.mHeadersGetter = null
        AppSkinManager.applyTheme(application)
        Core.init(application, MainActivity::class, BuyVpnActivity::class)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        PreferenceFragmentCompat.dialogPreferences[IconListPreference::class.java] = BottomSheetPreferenceDialogFragment::class.java
        if (Core.isCurrentMainProcess()) {
            VPNPayManager.sInstance.init()
            VpnClient.reportPerformance()
        }
    }
}
