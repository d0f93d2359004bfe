/*
 * Hands an AccountInfo to ApiSwitcherBgService by intent, so VpnAccount.onUpdateAccountInfo runs
 * in that service and not in the caller. If startService throws, the exception is logged to
 * Crashlytics and the update is dropped.
 */
package com.midevel.vpn.client.switcher

import android.content.Intent

import com.midevel.vpn.account.AccountInfo
import com.crashlytics.android.Crashlytics
import com.xl.basic.coreutils.application.XLApplicationBase

object ApiSwitcherUtil {
  @JvmStatic
  fun sendAccountInfo(accountInfo: AccountInfo) {
    val application = XLApplicationBase.LAZY_LOAD.sInstance.mApplication.applicationContext
    val intent = Intent(application, ApiSwitcherBgService::class.java)
    intent.action = "ACTION_UPDATE_ACCOUNT_INFO"
    intent.putExtra("EXTRA_ACCOUNT_INFO", accountInfo)
    try {
      application.startService(intent)
    } catch (e: Exception) {
      Crashlytics.logException(e)
    }
  }
}
