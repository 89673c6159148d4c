/*
 * Wraps an InAppBillingService for setup, SKU detail queries, purchases and consumption, and runs
 * every service answer on a Handler bound to the main looper. startSetup must succeed first: it
 * keeps the service only when isBillingSupported answers 0. Every later operation goes through
 * startAsync, which refuses to run without a service or while asyncOperation names another
 * operation. Each operation clears that name through endAsync just before its listener runs, and
 * endAsync also carries out a disposeWhenFinished asked for in the meantime. A purchase keeps its
 * request code and listener in fields until handleActivityResult matches them and checks the
 * returned signature.
 */
package com.zalravel.zalravel.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through Google Play's billing service. One operation runs at a time; listeners are
 * called on the main thread. A purchase reaches its listener as a success only when its signed data
 * verifies against the app's public key.
 */
public class BillingHelper {

    /**
     * The negative codes never collide with the service's non-negative codes, and
     * BillingResult.toString relies on that to name them.
     */
    public static final int RESULT_OK = 0;
    public static final int BAD_RESPONSE = -1002;
    public static final int VERIFICATION_FAILED = -1003;
    public static final int USER_CANCELLED = -1005;
    public static final int UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final String TAG = "BillingHelper";

    public interface SetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase info);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /**
     * Thrown when an operation is asked for while another one is running.
     */
    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final String base64PublicKey;
    /**
     * Posted work, and with it every listener call, runs on the main thread's looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only from a successful startSetup until disposal; startAsync checks it.
     */
    private InAppBillingService service;
    private boolean debugLogging;
    /**
     * Name of the running operation, or null when idle; it serves both as the busy flag and as
     * text in the BillingException message.
     */
    private String asyncOperation;
    /**
     * Set when disposal is asked for during an operation; endAsync then disposes.
     */
    private boolean disposeAfterAsync;
    /**
     * Set by launchPurchaseFlow and held, together with purchaseListener, until
     * handleActivityResult matches and clears them.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        // Holding the application context keeps an Activity passed in here from being retained by
        // a long-lived helper.
        this.context = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final SetupFinishedListener listener) {
        // The check runs later on the main looper, so the listener is never called before
        // startSetup returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                InAppBillingService billingService = new InAppBillingService();
                int response = billingService.isBillingSupported(context.getPackageName(), "inapp");
                // Any other code, e.g. 3, leaves service null, so every later operation throws
                // IllegalStateException.
                if (response == RESULT_OK)
                    service = billingService;
                log("Setup finished: " + response);
                listener.onIabSetupFinished(new BillingResult(response));
            }
        });
    }

    /**
     * With querySkuDetails, the inventory holds the store details of the given SKUs (either list may
     * be null).
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryListener listener)
            throws BillingException {
        // Throws before anything is posted, so a refused query never calls its listener.
        startAsync("queryInventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                int response = RESULT_OK;
                // Without querySkuDetails the inventory stays empty and the result is 0.
                if (querySkuDetails) {
                    response = querySkuDetails(inventory, "inapp", moreItemSkus);
                    // Subscriptions are queried only if the in-app query succeeded; the first
                    // failure code becomes the result.
                    if (response == RESULT_OK)
                        response = querySkuDetails(inventory, "subs", moreSubsSkus);
                }
                // endAsync runs before the listener, so the listener can start the next operation
                // without getting a BillingException.
                endAsync();
                listener.onQueryInventoryFinished(new BillingResult(response), inventory);
            }
        });
    }

    private int querySkuDetails(Inventory inventory, String type, List<String> skus) {
        // A null or empty list counts as success, adds nothing and makes no service call.
        if (skus == null || skus.isEmpty())
            return RESULT_OK;
        Bundle details = service.getSkuDetails(context.getPackageName(), type, skus);
        int response = details.getInt(InAppBillingService.RESPONSE_CODE);
        // A service error code, e.g. 4, is passed on unchanged.
        if (response != RESULT_OK)
            return response;
        ArrayList<String> list = details.getStringArrayList(InAppBillingService.DETAILS_LIST);
        // One malformed entry makes the whole type BAD_RESPONSE, but entries read before it stay
        // in the inventory.
        try {
            for (String json : list)
                inventory.addSkuDetails(new ProductItem(type, json));
        } catch (JSONException e) {
            return BAD_RESPONSE;
        }
        return RESULT_OK;
    }

    /**
     * Buys sku; the store's answer comes back through handleActivityResult with requestCode. The
     * billing service here answers at once, so no purchase screen is started on act.
     */
    public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
                                   PurchaseFinishedListener listener, String developerPayload)
            throws BillingException {
        // startAsync runs before any field changes, so a refused purchase leaves the earlier
        // request code and listener as they were.
        startAsync("launchPurchaseFlow");
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        // The service is called on the caller's thread; only the handling of its result is posted.
        final Intent data = service.buy(context.getPackageName(), sku, "inapp", developerPayload);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Passes RESULT_OK as the activity result, so the outcome depends only on data and
                // its extras.
                handleActivityResult(requestCode, Activity.RESULT_OK, data);
            }
        });
    }

    /**
     * Returns false when the result is not that of a running purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs a purchase flow in progress with the same request code; any other result is left
        // for the caller to handle.
        if (purchaseListener == null || requestCode != purchaseRequestCode)
            return false;
        PurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener is called, so a second result for the same request code
        // returns false.
        purchaseListener = null;
        endAsync();

        int response;
        Purchase purchase = null;
        // Example: a resultCode of RESULT_CANCELED reports -1005 with a null purchase, whatever
        // data holds.
        if (resultCode == Activity.RESULT_CANCELED) {
            response = USER_CANCELLED;
        } else if (resultCode != Activity.RESULT_OK) {
            response = UNKNOWN_PURCHASE_RESPONSE;
        } else if (data == null) {
            response = BAD_RESPONSE;
        } else {
            // A missing response extra counts as success, and then the purchase data and signature
            // decide.
            response = data.getIntExtra(InAppBillingService.RESPONSE_CODE, RESULT_OK);
            String purchaseData = data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE);
            // For a non-zero service code, e.g. 7, that code is reported as it is and purchase
            // stays null.
            if (response == RESULT_OK) {
                if (purchaseData == null || signature == null) {
                    response = BAD_RESPONSE;
                } else if (!verifyPurchase(purchaseData, signature)) {
                    response = VERIFICATION_FAILED;
                } else {
                    try {
                        purchase = new Purchase(purchaseData);
                    } catch (JSONException e) {
                        response = BAD_RESPONSE;
                    }
                }
            }
        }
        log("Purchase finished: " + response);
        listener.onIabPurchaseFinished(new BillingResult(response), purchase);
        return true;
    }

    /**
     * Checks the SHA1withRSA signature of the purchase data against the Base64 X.509 public key.
     * Without a key every purchase is refused.
     */
    private boolean verifyPurchase(String purchaseData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey))
            return false;
        try {
            // After Base64 decoding, the key bytes are read as an X.509 SubjectPublicKeyInfo
            // structure.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // getBytes() uses the platform default charset, UTF-8 on Android, so the signed bytes
            // must be in that encoding.
            verifier.update(purchaseData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener)
            throws BillingException {
        startAsync("consume");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // getToken is package-private, so the token is read straight from the Purchase
                // here.
                int response = service.consumePurchase(context.getPackageName(), purchase.getToken());
                endAsync();
                listener.onConsumeFinished(purchase, new BillingResult(response));
            }
        });
    }

    /**
     * Releases the billing service now, or when the running operation ends.
     */
    public void disposeWhenFinished() {
        // While an operation runs, disposal waits for its endAsync. Otherwise the service and any
        // pending purchase listener are dropped at once, and the next operation throws
        // IllegalStateException.
        if (asyncOperation != null) {
            disposeAfterAsync = true;
        } else {
            service = null;
            purchaseListener = null;
        }
    }

    private void startAsync(String operation) throws BillingException {
        // IllegalStateException is unchecked; only the busy case throws the declared
        // BillingException.
        if (service == null)
            throw new IllegalStateException("Billing is not set up.");
        if (asyncOperation != null)
            throw new BillingException("Can't start " + operation + " because " + asyncOperation + " is in progress.");
        asyncOperation = operation;
    }

    private void endAsync() {
        asyncOperation = null;
        if (disposeAfterAsync) {
            // The flag is reset first, so disposeWhenFinished sees asyncOperation null and
            // disposes at once instead of deferring again.
            disposeAfterAsync = false;
            disposeWhenFinished();
        }
    }

    private void log(String message) {
        if (debugLogging)
            Log.d(TAG, message);
    }
}
