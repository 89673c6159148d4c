/*
 * Collects the ProductItem store details that BillingHelper adds, keyed by SKU, for lookup
 * afterwards.
 */
package com.zalravel.zalravel.utils.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Store details of the queried SKUs, by SKU.
 */
public class Inventory {

    private final Map<String, ProductItem> skuDetails = new HashMap<>();

    void addSkuDetails(ProductItem item) {
        // A second item with the same SKU replaces the first.
        skuDetails.put(item.getSku(), item);
    }

    /**
     * Null when the store returned no details for the SKU.
     */
    public ProductItem getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
