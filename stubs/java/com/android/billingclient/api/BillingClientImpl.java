// Stand-in for Google Play Billing (com.android.billingclient): client that answers unpaid; callbacks on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class BillingClientImpl extends BillingClient {
    private static List<Purchase> sPurchaseHistory = new ArrayList<>();
    public boolean mSubscriptionsSupported;
    public boolean mSubscriptionUpdateSupported;
    public boolean mIABv8Supported;
    private final PurchasesUpdatedListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mReady;

    BillingClientImpl(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /** Test-only: sets the purchase history every client reports. Nothing in the app calls it. */
    public static void setPurchaseHistoryForTest(List<Purchase> purchases) {
        sPurchaseHistory = new ArrayList<>(purchases);
    }

    @Override
    public boolean isReady() {
        return mReady;
    }

    public int isBillingSupportedOnVr(String skuType) {
        return BillingResponse.FEATURE_NOT_SUPPORTED;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        // Setup reports OK on the next main-loop turn without reaching Google Play, and a
        // disconnection is never reported.
        mMainHandler.post(() -> {
            mReady = true;
            mSubscriptionsSupported = true;
            mSubscriptionUpdateSupported = true;
            mIABv8Supported = true;
            listener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<Purchase> history = new ArrayList<>(sPurchaseHistory);
        mMainHandler.post(() -> listener.onPurchaseHistoryResponse(BillingResponse.OK, history));
    }

    @Override
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen opens: every flow ends as USER_CANCELED with a null list, where Play
        // Billing would show the purchase dialog.
        mMainHandler.post(() -> mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        mMainHandler.post(() -> {
            List<SkuDetails> result = new ArrayList<>();
            // Products come from a JSON resource on the classpath, matched by productId and type,
            // instead of from Google Play.
            try (InputStream in = BillingClientImpl.class.getResourceAsStream("/com/android/billingclient/sku_details.json")) {
                JSONArray products = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                for (int i = 0; i < products.length(); i++) {
                    JSONObject product = products.getJSONObject(i);
                    if (params.mSkusList.contains(product.optString("productId"))
                            && product.optString("type").equals(params.mSkuType)) {
                        result.add(new SkuDetails(product.toString()));
                    }
                }
            } catch (IOException | JSONException e) {
                listener.onSkuDetailsResponse(BillingResponse.ERROR, null);
                return;
            }
            listener.onSkuDetailsResponse(BillingResponse.OK, result);
        });
    }
}
