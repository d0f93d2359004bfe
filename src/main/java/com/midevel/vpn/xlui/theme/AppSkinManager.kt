/*
 * Picks the app theme from the VIP status, using the Platinum styles for VIP and the regular ones
 * otherwise. Both applyTheme overloads go through isCurrentVipStyle, so application and activity
 * themes follow the same rule.
 */
package com.midevel.vpn.xlui.theme

import android.app.Activity
import android.app.Application
import android.content.Context

import com.midevel.vpn.account.VpnAccount
import com.midevel.vpn.main.MainActivity
import com.midevel.vpn.safe.proxy.fast.secure.R
import com.xl.basic.coreutils.application.XLApplicationBase

object AppSkinManager {

    @JvmStatic
    fun applyTheme(application: Application) {
        if (isCurrentVipStyle()) {
            application.setTheme(R.style.Theme_Midevel_Platinum)
        }
    }

    @JvmStatic
    fun isCurrentVipStyle(): Boolean {
        // The stored KEY_IS_VIP flag counts only when the account is not VIP and nobody is logged
        // in. A logged-in non-VIP account returns false even when the flag is set.
        val vip = VpnAccount.isVip()
        if (!vip && XLApplicationBase.LAZY_LOAD.sInstance.mApplication.applicationContext.getSharedPreferences("basic_main_sp", Context.MODE_PRIVATE).getBoolean("KEY_IS_VIP", false)) {
            if (!VpnAccount.isLogined()) {
                return true
            }
        }
        return vip
    }

    /**
     * Applies the matching theme and returns 1 for the VIP style, 2 otherwise.
     */
    @JvmStatic
    fun applyTheme(activity: Activity): Int {
        // MainActivity gets its own Main variants of both styles, and the returned 1 or 2 tells
        // the caller which style was set.
        if (activity is MainActivity) {
            return if (isCurrentVipStyle()) {
                activity.setTheme(R.style.Theme_Midevel_Platinum_Main)
                1
            } else {
                activity.setTheme(R.style.Theme_Midevel_Main)
                2
            }
        } else {
            return if (isCurrentVipStyle()) {
                activity.setTheme(R.style.Theme_Midevel_Platinum)
                1
            } else {
                activity.setTheme(R.style.Theme_Midevel)
                2
            }
        }
    }
}
