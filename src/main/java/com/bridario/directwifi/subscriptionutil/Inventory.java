package com.bridario.directwifi.subscriptionutil;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the billing service holds for this account, by item.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
