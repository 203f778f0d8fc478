package com.vellatro.mijinkopuzzle.inAppBillingTest.util;

import java.util.HashMap;
import java.util.Map;

/** Part of the in-app billing stand-in: the purchases owned and not yet consumed. */
public class Inventory {

    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = new HashMap<String, Purchase>(purchases);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
