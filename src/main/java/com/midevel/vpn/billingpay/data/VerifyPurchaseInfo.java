/*
 * One verification result, holding the item's "verify_status" field; "verify_ok" marks a confirmed
 * purchase.
 */
package com.midevel.vpn.billingpay.data;

public class VerifyPurchaseInfo {
    public String verifyStatus;
}
