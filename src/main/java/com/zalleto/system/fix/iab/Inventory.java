/*
 * Two sku-keyed maps that IabHelper fills directly through package access. Callers only read them,
 * and the getters return null for an unknown sku.
 */
package com.zalleto.system.fix.iab;

import java.util.HashMap;
import java.util.Map;

/** The owned items and the product details that queryInventory found, by sku. */
public class Inventory {
    final Map<String, Purchase> purchases = new HashMap<>();
    final Map<String, String> skuDetails = new HashMap<>();

    public boolean hasDetails(String sku) {
        return skuDetails.containsKey(sku);
    }

    public String getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
