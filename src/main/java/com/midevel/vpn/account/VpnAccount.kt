/*
 * Keeps the process-wide account state and runs the open-login request that refreshes it.
 * openLogin sends the device id and current token. On success, updateAccount merges the response
 * into accountInfo and setLimitIp records whether the server refused the IP. isLogining blocks
 * overlapping requests, isTryLogin is set after either outcome and isLogined only after success; a
 * single registered listener hears the result.
 */
package com.midevel.vpn.account

import android.text.TextUtils
import com.midevel.vpn.client.VpnClient
import com.midevel.vpn.client.switcher.ApiSwitcherUtil
import com.android.volley.Response
import com.xl.basic.coreutils.android.Preferences
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.server.ServerNetworkClient
import org.json.JSONObject

object VpnAccount : ServerNetworkClient() {

    private var loginListener: LoginListener? = null

    var accountInfo = AccountInfo()

    val token: String
        get() = accountInfo.token

    /**
     * An empty value or "0" means non-VIP, and any other string, such as "1" or "2", counts as
     * VIP.
     */
    fun isVip(): Boolean =
        !TextUtils.isEmpty(accountInfo.vip) && !TextUtils.equals("0", accountInfo.vip)

    private var isTryLogin: Boolean = false

    private var isLogined: Boolean = false

    private var isIpLimited = false

    private var isLogining: Boolean = false

    fun isTryLogin(): Boolean = isTryLogin

    fun isLogined(): Boolean = isLogined

    fun isIpLimited(): Boolean {
        return isIpLimited
    }

    fun setLoginListener(loginListener: LoginListener) {
        this.loginListener = loginListener
    }

    fun onUpdateAccountInfo(accountInfo: AccountInfo?) {
        // A null argument keeps the current account instead of clearing it.
        this.accountInfo = accountInfo?: this.accountInfo
    }

    fun openLogin(runnable: Runnable) {
        // While a request is in flight a second call returns at once, and its runnable is never
        // run.
        if (isLogining) {
            return
        }

        val jsonObject = JSONObject()
        jsonObject.put("device_id", VpnClient.deviceId)
        jsonObject.put("token", accountInfo.token)

        isLogining = true
        val request = request(
            API_ACCOUNT_OPENLOGIN, jsonObject, Response.Listener<JSONObject> { response ->
                isLogined = true
                isLogining = false
                updateAccount(response)
                setLimitIp(response)
                // The runnable runs before isTryLogin is set, so on a first successful login it
                // still sees isTryLogin as false.
                runnable.run()
                isTryLogin = true
                loginListener?.onLoginSuccess()
            },
            Response.ErrorListener { error ->
                isLogining = false
                isTryLogin = true
                loginListener?.onLoginError()
            }
        )
        add(request)
    }

    fun updateAccount(response: JSONObject) {
        // An empty or missing token keeps the existing one, so a response without a token does not
        // log the client out.
        val token = response.optString("token")
        if (!TextUtils.isEmpty(token)) {
            accountInfo.token = token
        }
        val uid = response.optString("uid")
        if (!TextUtils.isEmpty(uid)) {
            accountInfo.setUid(uid)
        }

        val accountInfoJson = response.optJSONObject("account_info")
        accountInfoJson?.let {
            accountInfo.setNickName(accountInfoJson.optString("nickname"))
            accountInfo.setUserName(accountInfoJson.optString("username"))
            accountInfo.setPic(accountInfoJson.optString("pic"))
            accountInfo.setGender(accountInfoJson.optInt("gender"))
            // optInt returns 0 for a missing field, so an account_info without vip makes the user
            // non-VIP.
            accountInfo.vip = accountInfoJson.optInt("vip").toString()
            val isVip = this.isVip()
            val preferences: Preferences = Preferences(
                XLApplicationBase.LAZY_LOAD.sInstance.mApplication.applicationContext, "basic_main_sp")
            // The VIP result is stored under KEY_IS_VIP in the basic_main_sp preferences.
            preferences.putBoolean("KEY_IS_VIP", isVip)
            ApiSwitcherUtil.sendAccountInfo(accountInfo)
        }
    }

    fun setLimitIp(response: JSONObject?) {
        // A null response or any result other than ip_forbidden clears the limit.
        isIpLimited = "ip_forbidden" == response?.optString("result")
    }
}
