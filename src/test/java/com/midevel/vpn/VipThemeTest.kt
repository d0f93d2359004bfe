/*
 * A Robolectric test that a stored VIP flag picks the VIP theme for the first main screen. It also
 * checks that the non-VIP sign-in result clears the flag and recreates the activity with the
 * normal theme.
 */
package com.midevel.vpn

import android.content.Context
import com.midevel.vpn.account.VpnAccount
import com.midevel.vpn.main.MainActivity
import com.midevel.vpn.safe.proxy.fast.secure.R
import com.midevel.vpn.xlui.theme.AppSkinManager
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric

class VipThemeTest : AppTest() {
    /** The stored VIP flag gives the Platinum theme until sign-in; the non-VIP result recreates the screen. */
    @Test
    fun storedVipFlagThenNonVipSignInRecreates() {
        val sp = app.getSharedPreferences("basic_main_sp", Context.MODE_PRIVATE)
        // commit writes synchronously, so the flag is stored before the activity is created.
        sp.edit().putBoolean("KEY_IS_VIP", true).commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // create is called apart from the later steps so the first instance can be kept for the
        // identity check.
        val first = controller.create().get()
        controller.start().postCreate(null).resume().visible()
        assertEquals(1, first.mThemeVip)
        assertEquals(R.style.Theme_Midevel_Platinum_Main, first.themeResId)
        waitFor("recreated") { controller.get() !== first }
        val second = controller.get()
        assertEquals(2, second.mThemeVip)
        assertEquals(R.style.Theme_Midevel_Main, second.themeResId)
        assertFalse(sp.getBoolean("KEY_IS_VIP", true))
        assertTrue(VpnAccount.isLogined())
        // This checks that the current style does not follow a later write of the stored flag.
        sp.edit().putBoolean("KEY_IS_VIP", true).commit()
        assertFalse(AppSkinManager.isCurrentVipStyle())
    }
}
