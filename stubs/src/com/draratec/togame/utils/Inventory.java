/*
 * Stand-in for Google Play in-app billing's inventory (see IabHelper), a billing service that is not
 * rebuilt: the purchases owned and not consumed yet, by SKU.
 */
package com.draratec.togame.utils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
