/*
 * Talks to the product server for in-app purchases. queryGoodsFromServer fetches the sellable
 * SKUs, and commitForVerify posts Play purchases for the server to check. Both post a JSON body
 * carrying the account token, queue the request through the inherited add, parse a reply shaped as
 * "ret", then "data", then "items", and pass the parsed list, or null on failure, to an optional
 * listener. Verification is started on an XLThreadPool executor, and an HTTP 403 on it triggers
 * VpnClient's login flow.
 */
package com.midevel.vpn.billingpay;

import androidx.annotation.Nullable;

import com.midevel.vpn.account.VpnAccount;
import com.midevel.vpn.billingpay.data.ServerGoodsInfo;
import com.midevel.vpn.billingpay.data.VerifyPurchaseInfo;
import com.midevel.vpn.client.VpnClient;
import com.android.billingclient.api.Purchase;
import com.xl.basic.appcustom.AppCustom;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.server.ServerNetworkClient;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VpnVipFetcher extends ServerNetworkClient {

    public final static String URL_GET_PRODUCT_LIST = AppCustom.XL_PRODUCT_API_BASE_URL + "/pay_in_app/product/list";

    public final static String URL_VERIFY_PURCHASE = AppCustom.XL_PRODUCT_API_BASE_URL + "/pay_in_app/purchase/verify";


    /**
     * dataList is null when the request failed or "ret" was not 0. It is an empty list when a
     * successful reply had no items.
     */
    public static interface VipGoodsDetailListener {
        void onGoodsDetailResult(@Nullable ArrayList<ServerGoodsInfo> dataList);
    }

    /**
     * hasBuy is true when at least one returned item has the status "verify_ok". verifyList is
     * null on a transport error, a non-zero "ret" or a missing "items" array.
     */
    public static interface ValidateAlreadyBuyListener {
        void onAlreadyBuyGoodsDataResult(@Nullable ArrayList<VerifyPurchaseInfo> verifyList, boolean hasBuy);
    }

    /**
     * 向服务器请求商品列表信息
     *
     * @param listener asyn execute cb
     */
    public void queryGoodsFromServer(String packageName, @Nullable VipGoodsDetailListener listener) {
        // The package name goes in the query string and the token goes in the posted body.
        final String url = URL_GET_PRODUCT_LIST + "?package_name=" + packageName;
        JSONObject postData = new JSONObject();
        try {
            // If building the body fails, the trace is printed and the request is still sent,
            // without the token.
            postData.put("token", VpnAccount.INSTANCE.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        add(ServerNetworkClient.request(url, postData, response -> {
            ArrayList<ServerGoodsInfo> dataList = null;
            // A reply without "ret" falls back to -1 and is treated as a failure.
            final int errCode = response.optInt("ret", -1);
            if (errCode == 0) {
                // The list is created as soon as "ret" is 0. A successful reply without "data" or
                // "items" therefore gives an empty list rather than null.
                dataList = new ArrayList<>();
                final JSONObject dataObj = response.optJSONObject("data");
                if (null != dataObj) {
                    final JSONArray itemsArray = dataObj.optJSONArray("items");
                    if (null != itemsArray) {
                        ServerGoodsInfo info;
                        for (int i = 0; i < itemsArray.length(); i++) {
                            // Entries in "items" that are not JSON objects are skipped. An object
                            // without "sku" still becomes an entry, whose SKU is optString's empty
                            // default.
                            info = null;
                            final JSONObject item = itemsArray.optJSONObject(i);
                            if (item != null) {
                                info = new ServerGoodsInfo();
                                info.mSku = item.optString("sku");
                            }
                            if (null != info) {
                                dataList.add(info);
                            }
                        }
                    }
                }
            }
            if (null != listener) {
                listener.onGoodsDetailResult(dataList);
            }
        }, error -> {
            // A transport error reports null, the same result as a non-zero "ret".
            if (null != listener) {
                listener.onGoodsDetailResult(null);
            }
        }));
    }

    /**
     * 向服务器发送支付成功消息
     *
     * @param verifyList verify the purchase list
     * @param listener   result cb
     */
    public void commitForVerify(@Nullable List<Purchase> verifyList, String packageName, @Nullable ValidateAlreadyBuyListener listener) {
        // Building the body and queuing the request both run on the pool thread, not on the
        // caller's thread.
        Runnable verifyRun = () -> {
            JSONArray payloads = new JSONArray();
            JSONObject postData = new JSONObject();
            // With a null verifyList the body stays empty, so the request carries neither
            // purchases nor a token.
            if (null != verifyList) {
                try {
                    JSONObject itemObj;
                    for (Purchase purchase : verifyList) {
                        itemObj = new JSONObject();
                        // Each purchase becomes one entry in "purchases", holding its original
                        // JSON and its signature.
                        itemObj.put("signed_data", purchase.mOriginalJson);
                        itemObj.put("signature", purchase.mSignature);
                        payloads.put(itemObj);
                    }
                    // "purchases" and the token are added only after the loop finishes. A JSON
                    // error partway through leaves both out of the request.
                    postData.put("purchases", payloads);
                    postData.put("token", VpnAccount.INSTANCE.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            add(ServerNetworkClient.request(URL_VERIFY_PURCHASE, postData, response -> {
                ArrayList<VerifyPurchaseInfo> uploadResultList = null;
                JSONObject tmpItem;
                boolean hasBuy = false;
                VerifyPurchaseInfo vpi;
                final int errCode = response.optInt("ret", -1);
                if (errCode == 0) {
                    final JSONObject dataObj = response.optJSONObject("data");
                    if (null != dataObj) {
                        final JSONArray itemsArray = dataObj.optJSONArray("items");
                        if (null != itemsArray) {
                            // Unlike the goods query, this list exists only when "items" is
                            // present. A "ret" of 0 without items therefore reports null with
                            // hasBuy false.
                            uploadResultList = new ArrayList<>();
                            for (int i = 0; i < itemsArray.length(); i++) {
                                vpi = null;
                                tmpItem = itemsArray.optJSONObject(i);
                                if (tmpItem != null) {
                                    vpi = new VerifyPurchaseInfo();
                                    vpi.verifyStatus = tmpItem.optString("verify_status");
                                }
                                if (null != vpi) {
                                    uploadResultList.add(vpi);
                                    // One "verify_ok" item is enough to set hasBuy. Items with
                                    // other statuses are still kept in the list.
                                    if ("verify_ok".equals(vpi.verifyStatus)) {
                                        hasBuy = true;
                                    }
                                }
                            }
                        }
                    }
                }
                if (null != listener) {
                    listener.onAlreadyBuyGoodsDataResult(uploadResultList, hasBuy);
                }
            }, error -> {
                // The listener hears failure first. Only then does an HTTP 403 response open the
                // login flow, and any other status, or a missing network response, does nothing
                // further.
                if (null != listener) {
                    listener.onAlreadyBuyGoodsDataResult(null, false);
                }
                if (error != null && error.networkResponse != null) {
                    if (HttpsURLConnection.HTTP_FORBIDDEN == error.networkResponse.statusCode) {
                        VpnClient.INSTANCE.clientOpenLogin();
                    }
                }
            }));
        };
        // Only verification is handed to the pool. queryGoodsFromServer calls add on whatever
        // thread calls it.
        XLThreadPool.getExecutorService().execute(verifyRun);

    }

}
