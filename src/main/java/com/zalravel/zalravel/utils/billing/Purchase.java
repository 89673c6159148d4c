/*
 * Reads the order id, SKU, developer payload and purchase token from the purchase JSON at
 * construction; all of these fields are final.
 */
package com.zalravel.zalravel.utils.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase read from the purchase JSON the billing service reports (after its signature is checked).
 */
public class Purchase {

    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String token;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        // Only invalid JSON throws; a missing key leaves that field at the optString default.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Package-private: BillingHelper reads it to consume the purchase.
     */
    String getToken() {
        return token;
    }
}
