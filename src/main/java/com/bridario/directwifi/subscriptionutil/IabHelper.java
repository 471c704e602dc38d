package com.bridario.directwifi.subscriptionutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing (API version 3) for SubscriptionFragment: checks that
 * billing is supported, opens the purchase screen Play hands back, reads its result (which the
 * activity passes on to handleActivityResult), lists the owned items and consumes one. Results
 * reach the listeners on the main thread. A purchase counts only when Play reports it bought; the
 * app holds only a placeholder for its public key, so Play's signatures are not checked with it.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";

    Context mContext;
    InAppBillingService mService;
    Handler mHandler = new Handler(Looper.getMainLooper());
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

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
        mContext = ctx.getApplicationContext();
    }

    /** Binds to the billing service and reports whether it supports in-app items. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mService = InAppBillingService.service;
        mHandler.post(new Runnable() {
            public void run() {
                int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                listener.onIabSetupFinished(response == BILLING_RESPONSE_RESULT_OK
                        ? new IabResult(response, "Setup successful.")
                        : new IabResult(response, "Billing v3 is not available."));
            }
        });
    }

    /**
     * Opens Play's purchase screen for the item with startActivityForResult; its result comes back
     * through handleActivityResult. When Play gives no purchase screen the listener hears the failure.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        int response = buy.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
            return;
        }
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startActivityForResult((Intent) buy.getParcelable(BUY_INTENT), requestCode);
    }

    /** Takes the purchase screen's result; false when it answers no purchase of this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        Purchase purchase = null;
        IabResult result;
        if (resultCode != Activity.RESULT_OK || data == null) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled.");
        } else if (data.getIntExtra(RESPONSE_CODE, 0) != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(data.getIntExtra(RESPONSE_CODE, 0), "Problem purchasing item.");
        } else {
            try {
                purchase = new Purchase(data.getStringExtra(INAPP_PURCHASE_DATA));
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException | NullPointerException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to read the purchase.");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Lists the items the account owns. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                int response = owned.getInt(RESPONSE_CODE);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    listener.onQueryInventoryFinished(new IabResult(response, "Error refreshing inventory."), null);
                    return;
                }
                Inventory inventory = new Inventory();
                try {
                    ArrayList<String> purchases = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
                    for (String purchase : purchases) {
                        inventory.addPurchase(new Purchase(purchase));
                    }
                } catch (JSONException | NullPointerException e) {
                    listener.onQueryInventoryFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to read the inventory."), null);
                    return;
                }
                listener.onQueryInventoryFinished(new IabResult(response, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** Uses up an owned item so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                IabResult result;
                if (purchase == null || purchase.mToken == null) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "Item not owned, nothing to consume.");
                } else {
                    int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku()
                            : "Error consuming sku " + purchase.getSku());
                }
                listener.onConsumeFinished(purchase, result);
            }
        });
    }
}
