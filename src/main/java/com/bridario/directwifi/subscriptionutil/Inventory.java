package com.bridario.directwifi.subscriptionutil;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases Google Play holds for this account, by item.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
