// Stand-in for Google Play Billing (com.android.billingclient): a purchase as signed JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw JSON and signature are public fields here; the library keeps them private.
 */
public class Purchase {
    public final String mOriginalJson;
    public final String mSignature;
    private final JSONObject mParsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mParsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }
}
