package com.bridario.directwifi.subscriptionutil;

/**
 * One purchase of an item, as the billing service reports it.
 */
public class Purchase {
    String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
