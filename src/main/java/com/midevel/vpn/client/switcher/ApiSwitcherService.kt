/*
 * Dispatches the same two actions as ApiSwitcherBgService under a separate service name. Account
 * updates go to VpnAccount, and connection results go to VpnConnectStat.onReceiveConnectResult.
 * VpnConnectStat.sendConnectResult targets this service, so the connect report is built inside it.
 */
package com.midevel.vpn.client.switcher

import android.app.IntentService
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import com.midevel.vpn.account.AccountInfo
import com.midevel.vpn.account.VpnAccount
import com.midevel.vpn.client.VpnConnectStat

class ApiSwitcherService : IntentService("ApiSwitcherService") {
  override fun onHandleIntent(intent: Intent?) {
    if (intent == null) {
      return
    }
    val action = intent.action
    if ("ACTION_UPDATE_ACCOUNT_INFO" == action) {
      val accountInfo = intent.getParcelableExtra<AccountInfo>("EXTRA_ACCOUNT_INFO")
      VpnAccount.onUpdateAccountInfo(accountInfo)
    } else if ("ACTION_SEND_CONNECT_RESULT" == action) {
      val params = intent.getParcelableExtra<Parcelable>("EXTRA_BUNDLE_PARAMS")
      VpnConnectStat.onReceiveConnectResult(params as Bundle)
    }
  }
}
