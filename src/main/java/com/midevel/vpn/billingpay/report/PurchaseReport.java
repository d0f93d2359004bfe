/*
 * Reports clicks on the purchase page. purchaseClick builds a "midevel_pay" /
 * "pay_select_page_click" event carrying the source and click id. addVipParam tags the event with
 * is_vip as 1 or 0 from the current account, and VpnReport sends it to all reporters.
 */
package com.midevel.vpn.billingpay.report;

import com.midevel.vpn.account.VpnAccount;
import com.midevel.vpn.report.VpnReport;
import com.xl.basic.report.analytics.HubbleEventBuilder;
import com.xl.basic.report.analytics.StatEvent;

public class PurchaseReport {
    public static void addVipParam(StatEvent event) {
        if (VpnAccount.INSTANCE.isVip()) {
            event.add("is_vip", 1);
        } else {
            event.add("is_vip", 0);
        }
    }

    public static void purchaseClick(String from, String clickId) {
        final StatEvent event = HubbleEventBuilder.build("midevel_pay", "pay_select_page_click");
        event.addString("from", from);
        event.addString("clickid", clickId);
        addVipParam(event);
        VpnReport.reportEventToAll(event);
    }
}
