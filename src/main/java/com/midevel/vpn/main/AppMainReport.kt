/*
 * Builds analytics events for the side menu, the rating prompt and the home page, and reports them
 * through VpnReport. Each method builds one event under a fixed category and name and adds its own
 * parameter, if it has one. It then appends the VIP flag through addVipParam before reporting, so
 * every event sent from here carries is_vip.
 */
package com.midevel.vpn.main

import com.midevel.vpn.account.VpnAccount
import com.midevel.vpn.report.VpnReport
import com.xl.basic.report.analytics.HubbleEventBuilder
import com.xl.basic.report.analytics.StatEvent

object AppMainReport {
  @JvmStatic
  fun rateDialogClick(score: Int) {
    val event = HubbleEventBuilder.build("midevel_leftframe", "rate_guidance_click")
    event.add("score", score)
    addVipParam(event)
    VpnReport.reportEventToAll(event)
  }

  @JvmStatic
  fun rateDialogShow() {
    val event = HubbleEventBuilder.build("midevel_leftframe", "rate_guidance_show")
    addVipParam(event)
    VpnReport.reportEventToAll(event)
  }

  @JvmStatic
  fun sidebarClick(clickId: String) {
    val event = HubbleEventBuilder.build("midevel_leftframe", "leftframe_click")
    event.addString("clickid", clickId)
    addVipParam(event)
    VpnReport.reportEventToAll(event)
  }

  @JvmStatic
  fun sidebarShow() {
    val event = HubbleEventBuilder.build("midevel_leftframe", "leftframe_show")
    addVipParam(event)
    VpnReport.reportEventToAll(event)
  }

  @JvmStatic
  fun homePageClick(clickId: String) {
    val event = HubbleEventBuilder.build("midevel_homepage", "home_page_click")
    event.addString("clickid", clickId)
    addVipParam(event)
    VpnReport.reportEventToAll(event)
  }

  @JvmStatic
  fun homePageCreate() {
    val event = HubbleEventBuilder.build("midevel_homepage", "home_page_show")
    addVipParam(event)
    VpnReport.reportEventToAll(event)
  }

  /**
   * Adds is_vip as the number 1 or 0. VpnConnectStat instead sends isVip as the string "1" or "0".
   */
  @JvmStatic
  fun addVipParam(event: StatEvent) {
    if (VpnAccount.isVip()) {
      event.add("is_vip", 1)
    } else {
      event.add("is_vip", 0)
    }
  }
}
