/*
 * Times a VPN connection attempt and turns it into an analytics event in two hops. onConnectStart
 * stores the start time and node identity in shared mutable fields. onConnectSuccess or
 * onConnectEnd then stores the end time, and sendConnectResult packs the result, node and elapsed
 * time into a Bundle and starts ApiSwitcherService with it. That service calls back
 * onReceiveConnectResult, which adds the node speed and VIP state and reports the event.
 * onConnectStart must run before either end call, or the cost time is measured from a stale or
 * zero start.
 */
package com.midevel.vpn.client

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock

import com.midevel.vpn.account.VpnAccount
import com.midevel.vpn.client.switcher.ApiSwitcherService
import com.midevel.vpn.report.VpnReport
import com.crashlytics.android.Crashlytics
import com.github.shadowsocks.database.Profile
import com.xl.basic.coreutils.application.XLApplicationBase
import com.xl.basic.report.analytics.HubbleEventBuilder

object VpnConnectStat {
  @JvmField
  var startTime = 0L

  @JvmField
  var endTime = 0L

  @JvmField
  var nodeId = ""

  @JvmField
  var nodeServer = ""

  @JvmStatic
  fun onConnectStart(profile: Profile) {
    // elapsedRealtime is monotonic, so the measured cost is unaffected by wall-clock changes.
    startTime = SystemClock.elapsedRealtime()
    nodeServer = profile.host
    // Host plus port, e.g. host "example.net" with port 443 gives "example.net:443"; nodeServer
    // keeps only the host for the ping lookup.
    nodeId = "${profile.host}:${profile.remotePort}"
  }

  @JvmStatic
  fun onConnectSuccess() {
    endTime = SystemClock.elapsedRealtime()
    sendConnectResult(true, endTime - startTime)
  }

  @JvmStatic
  fun onConnectEnd() {
    endTime = SystemClock.elapsedRealtime()
    sendConnectResult(false, endTime - startTime)
  }

  @JvmStatic
  fun sendConnectResult(result: Boolean, costTime: Long) {
    val params = Bundle(5)
    params.putBoolean("result", result)
    params.putString("nodeId", nodeId)
    params.putString("nodeServer", nodeServer)
    params.putLong("costTime", costTime)
    val application = XLApplicationBase.LAZY_LOAD.sInstance.mApplication.applicationContext
    val intent = Intent(application, ApiSwitcherService::class.java)
    intent.action = "ACTION_SEND_CONNECT_RESULT"
    intent.putExtra("EXTRA_BUNDLE_PARAMS", params)
    // startService can throw; the exception is logged to Crashlytics and this result is never
    // reported.
    try {
      application.startService(intent)
    } catch (e: Exception) {
      Crashlytics.logException(e)
    }
  }

  @JvmStatic
  fun onReceiveConnectResult(params: Bundle) {
    val nodeId = params.getString("nodeId")
    val nodeServer = params.getString("nodeServer")
    val costTime = params.getLong("costTime")
    val success = params.getBoolean("result")
    val nodeInfo = VpnClient.getNodePingInfo(nodeServer)
    var nodeSpeed = 0L
    // Speed stays 0 when no ping info exists for the server.
    if (nodeInfo != null) {
      nodeSpeed = nodeInfo.optLong("transfer_speed")
    }
    val event = HubbleEventBuilder.build("midevel_connect", "vpn_connect_result")
    event.addString("result", if (success) "success" else "fail")
    event.addString("nodeid", nodeId)
    event.add("speed", nodeSpeed)
    event.add("loadtime", costTime)
    event.addString("isVip", if (VpnAccount.isVip()) "1" else "0")
    VpnReport.reportEventToAll(event)
  }
}
