package com.bridario.directwifi.subscriptionutil;

import android.app.Activity;
import android.content.Context;

/**
 * Talks to Google Play's in-app billing for SubscriptionFragment.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
    }
}
