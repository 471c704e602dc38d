/*
 * Stand-in for Google Play's in-app billing service (IInAppBillingService, API version 3), the
 * service IabHelper binds to. Google Play cannot be had here and is not rebuilt: this plain class
 * answers as Play does for an account that buys nothing. Billing is supported (setup works), every
 * buy request fails with BILLING_UNAVAILABLE, no purchase is owned and nothing can be consumed.
 * IabHelper binds to the instance in `service`; the app never puts another there.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The service IabHelper binds to. */
    public static InAppBillingService service = new InAppBillingService();

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    /** RESPONSE_CODE and, when it is RESULT_OK, the BUY_INTENT that opens Play's purchase screen. */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return reply;
    }

    /** RESPONSE_CODE and INAPP_PURCHASE_DATA_LIST, one JSON purchase for each owned item. */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", RESULT_OK);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        return reply;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }
}
