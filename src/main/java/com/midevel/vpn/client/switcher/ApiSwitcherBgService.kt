/*
 * Runs as an IntentService, so intents are handled one at a time on a worker thread. An
 * account-info update is passed to VpnAccount and a connection result to VpnConnectStat. Null
 * intents and unknown actions are ignored. ApiSwitcherUtil.sendAccountInfo targets this service.
 */
package com.midevel.vpn.client.switcher

import android.app.IntentService
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import com.midevel.vpn.account.AccountInfo
import com.midevel.vpn.account.VpnAccount
import com.midevel.vpn.client.VpnConnectStat

class ApiSwitcherBgService : IntentService("ApiSwitcherBgService") {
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
