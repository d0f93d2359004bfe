/*
 * Wraps a Google Play BillingClient so that purchase-history queries, SKU-detail queries and the
 * purchase flow run only while the billing service is connected. The constructor calls init, which
 * builds the client with a listener that forwards purchase updates to whatever
 * mPurchasesUpdatedListener holds at that moment. Each request goes through
 * checkAndExecuteServiceRequest. It runs the request at once when connected. Otherwise it starts a
 * connection and runs the request only when setup reports OK.
 */
package com.midevel.vpn.billingpay;

import android.app.Activity;
import android.content.Context;

import com.midevel.vpn.safe.proxy.fast.secure.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.xlui.widget.toast.XLToast;

import java.util.ArrayList;
import java.util.List;

public class BillingPayManager {
    public static final String TAG = "BillingPayManager";
    /**
     * Built in init from the constructor, so it is set as soon as an instance exists.
     */
    public BillingClient mBillingClient;
    public PurchasesUpdatedListener mPurchasesUpdatedListener;
    /**
     * Set to true only by a setup result of OK and cleared by onBillingServiceDisconnected; while
     * false, every request starts a new connection.
     */
    public boolean mIsServiceConnected;
    /**
     * Static and false by default, so the Google Play toast is shown only after something sets it
     * to true.
     */
    public static boolean sShowConnectGoogleErrorToast;

    public BillingPayManager() {
        init();
    }

    /**
     * When connected, the runnable runs right away on the caller's thread; otherwise each call
     * registers its own BillingClientStateListener through startConnection.
     */
    public final void checkAndExecuteServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    mIsServiceConnected = false;
                }

                @Override
                public void onBillingSetupFinished(int responseCode) {
                    // On any result other than OK the request is dropped, so listeners that wait
                    // on it are never called.
                    if (responseCode == BillingClient.BillingResponse.OK) {
                        mIsServiceConnected = true;
                        if (runnable != null) {
                            runnable.run();
                        }
                    } else {
                        //billing unavailable: ask the user to update Google Play
                        if (responseCode == BillingClient.BillingResponse.BILLING_UNAVAILABLE
                                && sShowConnectGoogleErrorToast) {
                            // The toast is posted through executeOnUiThread, so it does not depend
                            // on the thread that delivers the setup callback.
                            XLThreadPool.executeOnUiThread(() -> XLToast.showToast(
                                    XLApplicationBase.LAZY_LOAD.sInstance.getConfigurationContext(), R.string.please_up_google_play
                            ));
                        }
                    }
                }
            });
        }
    }

    public final void init() {
        // Uses the application context rather than an activity, so the client is not tied to a
        // screen.
        Context ct = XLApplicationBase.LAZY_LOAD.sInstance.mApplication.getApplicationContext();
        //forwards purchase updates to the listener set from outside
        PurchasesUpdatedListener listener = (responseCode, purchases) -> {
            if (mPurchasesUpdatedListener != null) {
                mPurchasesUpdatedListener.onPurchasesUpdated(responseCode, purchases);
            }
        };
        mBillingClient = BillingClient.newBuilder(ct)
                .setListener(listener)
                .build();
    }

    /**
     * @param skuType   subs inapp
     * @param listener
     */
    public void queryHistoryPurchases(@BillingClient.SkuType String skuType, final QueryHistoryPurchasesListener listener) {
        // The response code is ignored, and the listener receives purchaseHistory as delivered,
        // which may be null.
        checkAndExecuteServiceRequest(() -> mBillingClient.queryPurchaseHistoryAsync(skuType, (responseCodes, purchaseHistory) -> {
                    if (listener != null) {
                        listener.onResult(purchaseHistory);
                    }
                })
        );
    }

    public interface QueryHistoryPurchasesListener {
        void onResult(List<Purchase> purchaseList);
    }

    public void startPurchaseFlow(final Activity activity, final SkuDetails skuDetails) {
        checkAndExecuteServiceRequest(() -> {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            mBillingClient.launchBillingFlow(activity, flowParams);
        });
    }

    /**
     * @param listener
     * @param skuList
     * @param skuType  BillingClient.SkuType.SUBS,BillingClient.SkuType.INAPP
     */
    public void querySkuDetailsAsync(SkuDetailsResponseListener listener, List<String> skuList, String skuType) {
        checkAndExecuteServiceRequest(() -> {
            // The copy is made only when the request actually runs, which may be after the
            // connection has been set up.
            ArrayList<String> arrSkuList = new ArrayList<>(skuList);
            mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                            .setSkusList(arrSkuList)
                            .setType(skuType)
                            .build(),
                    listener);
        });
    }
}
