/*
 * Coordinates subscription buying through the singleton sInstance. It holds a BillingPayManager, a
 * VpnVipFetcher for server calls, and the SKUs seen in purchases. init must run first, because it
 * creates the billing manager, the fetcher, the package name and the validation listener. New
 * purchases from the purchase flow and purchases from history queries are both added to
 * mAlreadyPurchasedHashSet and sent to commitForVerify. The result of that check is relayed to
 * mUserValidateAlreadyBuyListener. Goods arrive from the server as SKU ids and are turned into
 * SkuDetails through billing, and the SKU with a free trial is cached. startPurchaseFlow stores
 * the source and the SKU for the pay_result report that the purchase listener sends.
 */
package com.midevel.vpn.billingpay;

import android.app.Activity;
import android.text.TextUtils;

import com.midevel.vpn.account.VpnAccount;
import com.midevel.vpn.billingpay.data.ServerGoodsInfo;
import com.midevel.vpn.billingpay.report.PurchaseReport;
import com.midevel.vpn.report.VpnReport;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.report.analytics.HubbleEventBuilder;
import com.xl.basic.report.analytics.StatEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VPNPayManager {
    public VpnVipFetcher mVpnVipFetcher;
    public VpnVipFetcher.ValidateAlreadyBuyListener mValidateAlreadyBuyListener;
    public VpnVipFetcher.ValidateAlreadyBuyListener mUserValidateAlreadyBuyListener; //user set listener
    /**
     * SKU ids taken from committed purchases; repeated SKUs collapse into one entry, and no shown
     * code removes entries.
     */
    public HashSet<String> mAlreadyPurchasedHashSet = new HashSet<>();

    /**
     * Static and overwritten on every startPurchaseFlow, so the report names the source of the
     * latest flow.
     */
    public static String sBuyFlowFrom; //for pay report from which position user in
    public static VPNPayManager sInstance = new VPNPayManager();
    public BillingPayManager mBillingPayManager;
    public String mPackageName;
    public SkuDetails mBuySkuForReport;

    public interface CommitHistoryPurchasesToServerListener {
        void onFinish();
    }

    /**
     * Once set to non-null, it is returned by getTrySkuDetail regardless of the list passed.
     */
    public SkuDetails mCachedTrySkuDetails;
    public interface CacheTryGoodsInfoListener {
        void onFinish(SkuDetails skuDetails);
    }
    //query history purchases and commit them to verify
    public final void commitHistoryPurchasesToServer(CommitHistoryPurchasesToServerListener listener) {
        // Before init, the listener is still called, so callers waiting on it can continue.
        if (mBillingPayManager == null) {
            if (listener != null) {
                listener.onFinish();
            }
            return;
        }
        // Runs on the shared executor; if billing setup fails, BillingPayManager drops the query
        // and onFinish is not called.
        Runnable runnable = () -> mBillingPayManager.queryHistoryPurchases(BillingClient.SkuType.SUBS, purchases -> {
            // A null history skips recording and verification but still reaches onFinish.
            if (purchases != null) {
                putToAlreadyPurchasedHashSet(purchases);
                mVpnVipFetcher.commitForVerify(purchases, mPackageName, mValidateAlreadyBuyListener);
            }
            if (listener != null) {
                listener.onFinish();
            }
        });
        //put this to background thread
        XLThreadPool.getExecutorService().execute(runnable);
    }

    public interface GoodsInfoListener {
        void onFinish(List<SkuDetails> list);
    }

    public void getGoodsInfo(GoodsInfoListener listener) {
        // Before init, this returns without calling the listener.
        if (mVpnVipFetcher == null) {
            return;
        }
        Runnable runnable = () -> mVpnVipFetcher.queryGoodsFromServer(mPackageName, list -> {
            if (null != list) {
                List<String> skuList = new ArrayList<>();
                for (ServerGoodsInfo item : list) {
                    skuList.add(item.mSku);
                }
                // SKU ids keep the server's order, and the billing result list, even if null, is
                // passed to the listener unchanged.
                mBillingPayManager.querySkuDetailsAsync((responseCode, listSkuDetails) -> {
                    listener.onFinish(listSkuDetails);
                }, skuList, BillingClient.SkuType.SUBS);
            } else {
                listener.onFinish(null);
            }
        });
        //put this to background thread
        XLThreadPool.getExecutorService().execute(runnable);
    }

    //the try sku is cached after the first lookup
    public SkuDetails getTrySkuDetail(List<SkuDetails> list) {
        // The cache is checked before the list, so a fresh list cannot replace a non-null cached
        // SKU.
        if (mCachedTrySkuDetails != null) {
            return mCachedTrySkuDetails;
        }
        //get try sku
        if (list != null) {
            List<SkuDetails> listSkuHasTrial = new ArrayList<>();
            for (SkuDetails skuDetails : list) {
                String freeTrial = skuDetails.getFreeTrialPeriod();
                if (!TextUtils.isEmpty(freeTrial)) {
                    listSkuHasTrial.add(skuDetails);
                }
            }
            // The first SKU after sortSku is chosen; for example, if three SKUs arrive and two
            // have a trial period, only those two are sorted and the first of them is cached.
            VpnSkuUtil.sortSku(listSkuHasTrial);
            // With no trial SKUs the cache is set to null, so the next call computes it again.
            mCachedTrySkuDetails = listSkuHasTrial.size() > 0 ? listSkuHasTrial.get(0) : null;
        } else {
            // A null list returns null and leaves the cache untouched.
            return null;
        }
        return mCachedTrySkuDetails;
    }

    /**
     * Invokes listener with the cached try sku if there is one, requests an update
     * from server for non vip users, and finally invokes listener with null.
     * @param listener
     */

    public void getTrySkuDetailCachedThenServer(final CacheTryGoodsInfoListener listener) {
        // The listener can be called up to three times: once with the cached SKU, once with null,
        // and once more later when the server answer arrives for a non-VIP user.
        if (mCachedTrySkuDetails != null) {
            listener.onFinish(mCachedTrySkuDetails);
        }
        //vip user doesn't need try goods
        if (!VpnAccount.INSTANCE.isVip()) {
            getGoodsInfo(listSkuDetails ->  {
                // Goes through getTrySkuDetail, which returns an existing non-null cache, so a
                // server refresh only fills an empty cache.
                mCachedTrySkuDetails = sInstance.getTrySkuDetail(listSkuDetails);
                listener.onFinish(mCachedTrySkuDetails);
            });
        }
        // This runs right after getGoodsInfo has only queued its work, so callers must accept a
        // non-null result that arrives after this null.
        listener.onFinish(null);
    }

    public void init() {
        mBillingPayManager = new BillingPayManager();
        mBillingPayManager.mPurchasesUpdatedListener = (responseCode, purchases) -> {
            // Only OK updates with a non-null list are recorded and verified, but the report below
            // is sent for every response code.
            if (responseCode == BillingClient.BillingResponse.OK) {//new purchase: commit it to verify
                if (purchases != null) {
                    putToAlreadyPurchasedHashSet(purchases);
                    mVpnVipFetcher.commitForVerify(purchases, mPackageName, mValidateAlreadyBuyListener);
                }
            }
            //pay result report
            String skuId = null, skuPrice = null;
            // Holds the SKU from the latest startPurchaseFlow; if none was set, the report carries
            // null id and price.
            if (mBuySkuForReport != null) {
                skuPrice = mBuySkuForReport.getPrice();
                skuId = mBuySkuForReport.getSku();
            }
            StatEvent event = HubbleEventBuilder.build("midevel_pay", "pay_result");
            PurchaseReport.addVipParam(event);
            event.addString("from", sBuyFlowFrom);
            if (responseCode == BillingClient.BillingResponse.OK) {
                event.addString("result", "success");
            } else {
                event.addString("result", "fail");
                // The error code is added only for failures.
                event.add("errcode", responseCode);
            }
            event.addString("payment_type", skuId);
            event.addString("payment_amount", skuPrice);
            VpnReport.reportEventToAll(event);
        };
        mVpnVipFetcher = new VpnVipFetcher();
        mPackageName = XLApplicationBase.LAZY_LOAD.sInstance.mApplication.getApplicationContext().getPackageName();
        mValidateAlreadyBuyListener = (alreadyBuyGoodsListInfo, hasBuy) -> {
            // Results with null goods info are not forwarded, and nothing is forwarded while no
            // user listener is set.
            if (mUserValidateAlreadyBuyListener != null && alreadyBuyGoodsListInfo != null) {
                mUserValidateAlreadyBuyListener.onAlreadyBuyGoodsDataResult(alreadyBuyGoodsListInfo, hasBuy);
            }
        };
    }

    public final void putToAlreadyPurchasedHashSet(List<Purchase> purchaseList) {
        if (purchaseList != null) {
            for (Purchase p : purchaseList) {
                // Entries are keyed by Purchase.getSku.
                mAlreadyPurchasedHashSet.add(p.getSku());
            }
        }
    }

    public void startPurchaseFlow(Activity activity, SkuDetails skuDetails, String buyflowFrom) {
        // Both fields are set before the flow starts, so the purchase listener can read them when
        // the result arrives.
        sBuyFlowFrom = buyflowFrom;
        mBuySkuForReport = skuDetails;
        mBillingPayManager.startPurchaseFlow(activity, skuDetails);
    }
}
