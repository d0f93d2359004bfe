/*
 * Checks VpnAccount's parsing rules directly on JSON objects, reading the VIP flag back from the
 * app's preferences so the stored value is checked as well as the in-memory one.
 */
package com.midevel.vpn

import android.content.Context
import com.midevel.vpn.account.VpnAccount
import com.midevel.vpn.xlui.theme.AppSkinManager
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test

class AccountRulesTest : AppTest() {
    /**
     * A getter, so each use rereads the preference instead of a value cached at construction.
     */
    private val vipFlag get() = app.getSharedPreferences("basic_main_sp", Context.MODE_PRIVATE).getBoolean("KEY_IS_VIP", false)

    /** updateAccount keeps the old token on an empty one, stores the vip flag, skips a missing account_info. */
    @Test
    fun updateAccount() {
        VpnAccount.updateAccount(JSONObject("""{"token":"t1","uid":"7","account_info":{"vip":1}}"""))
        assertEquals("t1", VpnAccount.token)
        assertTrue(VpnAccount.isVip() && vipFlag && AppSkinManager.isCurrentVipStyle())
        // An empty token must not replace t1, but the vip 0 in the same response still clears VIP
        // everywhere.
        VpnAccount.updateAccount(JSONObject("""{"token":"","account_info":{"vip":0}}"""))
        assertEquals("t1", VpnAccount.token)
        assertFalse(VpnAccount.isVip() || vipFlag || AppSkinManager.isCurrentVipStyle())
        VpnAccount.updateAccount(JSONObject("""{"token":"t2","account_info":{"vip":1}}"""))
        // With no account_info, the VIP state left by the previous call, true, must remain.
        VpnAccount.updateAccount(JSONObject("""{"token":"t3"}"""))
        assertEquals("t3", VpnAccount.token)
        assertTrue(VpnAccount.isVip() && vipFlag)
    }

    /** Only an ip_forbidden result sets the IP limit; none clears it. */
    @Test
    fun setLimitIp() {
        VpnAccount.setLimitIp(JSONObject("""{"result":"ip_forbidden"}"""))
        assertTrue(VpnAccount.isIpLimited())
        VpnAccount.setLimitIp(null)
        assertFalse(VpnAccount.isIpLimited())
    }
}
