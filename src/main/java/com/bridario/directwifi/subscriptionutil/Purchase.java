package com.bridario.directwifi.subscriptionutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase of an item, read from the JSON that Google Play reports for it.
 */
public class Purchase {
    String mSku;
    String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken", null);
    }

    public String getSku() {
        return mSku;
    }
}
