/*
 * One product from the server list, holding just the value of its "sku" field.
 */
package com.midevel.vpn.billingpay.data;

public class ServerGoodsInfo {
    public String mSku;
}
