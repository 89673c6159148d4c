// Stand-in for Google Play's in-app billing service: an in-process object, no network. It knows the
// SKUs in skus.json (a class path resource) and answers every purchase unpaid.
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

public class InAppBillingService {

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static PrivateKey nextPurchaseKey;
    private static final Set<String> ownedTokens = new HashSet<>();

    /**
     * For tests only: the next purchase is answered paid, its purchase data signed (SHA1withRSA)
     * with the test's own key.
     */
    public static void setNextPurchasePaid(PrivateKey testKey) {
        nextPurchaseKey = testKey;
    }

    /** Billing is always supported. */
    public int isBillingSupported(String packageName, String type) {
        // Every argument is ignored here. The Play billing service returns a nonzero code, such as
        // 3, when billing is unavailable for the type or API version.
        return 0;
    }

    /** Store details of the known SKUs among skus, of the given type. */
    public Bundle getSkuDetails(String packageName, String type, List<String> skus) {
        Bundle bundle = new Bundle();
        ArrayList<String> details = new ArrayList<>();
        JSONArray known = readSkus();
        for (int i = 0; i < known.length(); i++) {
            JSONObject sku = known.optJSONObject(i);
            if (type.equals(sku.optString("type")) && skus.contains(sku.optString("productId")))
                details.add(sku.toString());
        }
        bundle.putInt(RESPONSE_CODE, 0);
        bundle.putStringArrayList(DETAILS_LIST, details);
        return bundle;
    }

    /**
     * The result the store's purchase screen gives: 4 (item unavailable) for an unknown SKU, 1
     * (user canceled: not paid) otherwise, unless a test has set the purchase paid.
     */
    public Intent buy(String packageName, String sku, String type, String developerPayload) {
        Intent result = new Intent();
        PrivateKey key = nextPurchaseKey;
        nextPurchaseKey = null;
        if (getSkuDetails(packageName, type, Collections.singletonList(sku))
                .getStringArrayList(DETAILS_LIST).isEmpty())
            return result.putExtra(RESPONSE_CODE, 4);
        if (key == null)
            return result.putExtra(RESPONSE_CODE, 1);
        try {
            String token = UUID.randomUUID().toString();
            String data = new JSONObject()
                    .put("orderId", "GPA." + token.substring(0, 8))
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload)
                    .put("purchaseToken", token).toString();
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(data.getBytes());
            // Owned tokens live only in this static set for the life of the process. The Play
            // store keeps unconsumed purchases on its servers, so there they survive a restart.
            ownedTokens.add(token);
            return result.putExtra(RESPONSE_CODE, 0)
                    .putExtra(INAPP_PURCHASE_DATA, data)
                    .putExtra(INAPP_DATA_SIGNATURE, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (JSONException | GeneralSecurityException e) {
            return result.putExtra(RESPONSE_CODE, 6);
        }
    }

    /** 0 for an owned purchase, which is then consumed; 8 (item not owned) otherwise. */
    public int consumePurchase(String packageName, String purchaseToken) {
        return ownedTokens.remove(purchaseToken) ? 0 : 8;
    }

    private static JSONArray readSkus() {
        Scanner scanner = new Scanner(InAppBillingService.class.getClassLoader().getResourceAsStream("skus.json"), "UTF-8");
        try {
            return new JSONArray(scanner.useDelimiter("\\A").next());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            scanner.close();
        }
    }
}
