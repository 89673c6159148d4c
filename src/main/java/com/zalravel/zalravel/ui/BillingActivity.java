/*
 * Runs the in-app store, where a user buys products for one of their devices through Play billing.
 * On creation it first resends any order saved from an earlier purchase that the server did not
 * take, and billing setup starts only when no order is stored or the resend succeeds. Setup
 * registers a purchase receiver and fetches the server's product list, whose ids are then queried
 * in the store inventory. The products found are listed under every activated device. A purchase
 * is launched with a random payload, then validated, consumed, tracked and sent to the server, and
 * it is saved locally if that send fails.
 */
package com.zalravel.zalravel.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.barracuda.app.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalravel.zalravel.ZalraVelApplication;
import com.zalravel.zalravel.adapter.ExpandableDeviceAdapter;
import com.zalravel.zalravel.api.ApiClient;
import com.zalravel.zalravel.api.model.ExpirationInfo;
import com.zalravel.zalravel.api.model.Product;
import com.zalravel.zalravel.items.ListItem;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceOrder;
import com.zalravel.zalravel.model.DeviceProperties;
import com.zalravel.zalravel.preferences.RemotePreferences;
import com.zalravel.zalravel.preferences.UserPreferences;
import com.zalravel.zalravel.ui.profile.ProfileActivity;
import com.zalravel.zalravel.utils.security.CryptoUtils;
import com.zalravel.zalravel.utils.security.RandomStringGenerator;
import com.zalravel.zalravel.utils.billing.BillingHelper;
import com.zalravel.zalravel.utils.billing.BillingResult;
import com.zalravel.zalravel.utils.billing.Inventory;
import com.zalravel.zalravel.utils.billing.ProductItem;
import com.zalravel.zalravel.utils.billing.Purchase;
import com.zalravel.zalravel.utils.billing.PurchaseReceiver;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BillingActivity extends DevicesActivity implements ExpandableDeviceAdapter.ProductActionListener,
        PurchaseReceiver.PurchaseReceiverListener,
        BillingHelper.QueryInventoryListener,
        BillingHelper.PurchaseFinishedListener {

    /**
     * Registered only after billing setup succeeds, so it stays null if setup fails or never
     * starts.
     */
    private PurchaseReceiver purchaseReceiver;
    /**
     * Set to null in onDestroy; the async callbacks check for null so they stop once the activity
     * is gone.
     */
    private BillingHelper billingHelper;
    private RecyclerView devicesView;
    /**
     * Product ids from the server in server order; onQueryInventoryFinished walks them to collect
     * store details.
     */
    private ArrayList<String> skuIds;
    /**
     * Store details only for the ids the inventory knows; null until an inventory query succeeds.
     */
    private ArrayList<ProductItem> skuDetails;
    /**
     * Adapter position of the device to expand, worked out while the items are built.
     */
    private int selectedPosition;

    /**
     * Prefers the store order id; a purchase without one uses the first five characters of its
     * developer payload, so the same purchase maps to the same id for tracking and for the server
     * order.
     */
    public String getOrderIdFromPurchase(Purchase purchase) {
        String orderId = purchase.getOrderId();
        if (orderId == null || orderId.trim().isEmpty())
            // Without an order Id the start of the developer payload is used instead.
            orderId = purchase.getDeveloperPayload().substring(0, 5);
        return orderId;
    }

    /**
     * Sends an Analytics transaction hit and a matching item hit for a consumed purchase, using
     * the store details whose SKU matches ignoring case; if several match, the last one wins.
     */
    protected void trackPurchase(Purchase purchase) {
        ProductItem product = null;
        //Get the real product selected for tracking
        for (final ProductItem skuDetail : skuDetails)
            if (skuDetail.getSku().compareToIgnoreCase(purchase.getSku()) == 0)
                product = skuDetail;

        // Store prices are in micros, so 4990000 becomes 4.99.
        double priceAmount = product.getPriceAmountMicros() / 1000000.0;
        String name = product.getTitle();
        try {
            // Cuts the title at its last " (", so "Tracker plan (Store)" becomes "Tracker plan"; a
            // title without it makes substring throw and the full title is kept.
            name = product.getTitle().substring(0, product.getTitle().lastIndexOf(" ("));
        } catch (Exception e) {
        }
        String orderId = purchase.getOrderId();
        if (orderId == null || orderId.trim().isEmpty()) {
            // Without an order Id the start of the developer payload is used instead.
            orderId = purchase.getDeveloperPayload().substring(0, 5);
        }

        // Exceptions while building or sending the hits are swallowed so they do not reach the
        // caller.
        try {
            // Get a Analytics Tracker to track this app.
            // Construct and send the purchase hit.
            Tracker tracker = ZalraVelApplication.getInstance()
                    .getGoogleAnalyticsTracker();
            tracker.send(new HitBuilders.TransactionBuilder()
                    .setTransactionId(getOrderIdFromPurchase(purchase))
                    .setAffiliation("Play Store")
                    .setRevenue(priceAmount)
                    .setCurrencyCode(product.getPriceCurrencyCode())
                    .build());
            tracker.send(new HitBuilders.ItemBuilder()
                    .setTransactionId(getOrderIdFromPurchase(purchase))
                    .setName(name)
                    .setSku(product.getSku())
                    .setCategory("InnApp" + "luggageapp")
                    .setPrice(priceAmount)
                    .setQuantity(1)
                    .setCurrencyCode(product.getPriceCurrencyCode())
                    .build());
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        devicesView = (RecyclerView) findViewById(R.id.rvDevices);
        formView = findViewById(R.id.form);

        findViewById(R.id.ivDevices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        View ivProfile = findViewById(R.id.ivProfiler);
        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile();
            }
        });
        // Starts the chain that ends in billing setup; setup waits until any stored order has been
        // sent.
        checkPendingPurchase();

        // -1 when the caller names no device; then the first list item counts as the selected one.
        deviceId = getIntent().getLongExtra("DeviceId", -1);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        devicesView.setLayoutManager(mLayoutManager);
        devicesView.setHasFixedSize(true);
        loadingView = findViewById(R.id.pbLoading);
    }

    private void openProfile() {
        Intent profileIntent = new Intent(this, ProfileActivity.class);
        startActivity(profileIntent);
        // The store closes when the profile opens, so going back from the profile does not land
        // here.
        finish();
    }

    private void startBillingSetup() {
        // The billing public key is derived at runtime from two string resources.
        String publicKey = CryptoUtils.xorDecrypt(getString(R.string.billing_input), getString(R.string.billing_password));

        billingHelper = new BillingHelper(this, publicKey);
        billingHelper.enableDebugLogging(false);

        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onIabSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    // A failed setup only shows the result; no receiver is registered and no
                    // products are loaded.
                    showMessage(getString(R.string.error_setting_in_app_billing) + result);
                    return;
                }

                // The billing helper can be null if the activity stops while setting response.
                if (billingHelper == null)
                    return;
                //Catch the notification after purchase to enable your service
                purchaseReceiver = new PurchaseReceiver(BillingActivity.this);
                // Listens for purchase-update broadcasts with this action for as long as the
                // activity lives.
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(purchaseReceiver, filter);

                // Products are requested only after setup, so the inventory query gets a ready
                // helper.
                getProducts();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the receiver exists only after a successful setup.
        if (purchaseReceiver != null)
            unregisterReceiver(purchaseReceiver);
        if (billingHelper != null) {
            billingHelper.disposeWhenFinished();
            // Nulling the field makes any billing callback that arrives later return early.
            billingHelper = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Progress shown while the purchase flow ran is hidden for every result, before the helper
        // sees it.
        showProgress(false);
        if (billingHelper == null)
            return;
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Purchase-update broadcasts are ignored here; purchases are handled through
     * onIabPurchaseFinished.
     */
    @Override
    public void receivedBroadcast() {

    }

    @Override
    public void shopNewProduct() {
        String url = RemotePreferences.getShopUrl(this);
        // With no shop URL configured, the tap does nothing.
        if (url.isEmpty())
            return;
        ZalraVelApplication.getInstance().trackScreenView("shop web");
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(url)));
    }

    @Override
    public void purchaseProduct(long localDeviceId, String productId, String productPrice) {
        showProgress(true);
        // Keeps the chosen device so sendPurchase, or a saved order, points at it after the flow
        // returns.
        deviceId = localDeviceId;

        //Finally create the payload for the billing transaction
        RandomStringGenerator generator = new RandomStringGenerator(36);
        // A new random payload is stored for each purchase; isPurchaseValid later checks the
        // returned purchase against it.
        String payload = generator.nextString();
        UserPreferences.setBillingPayload(getApplicationContext(), payload);

        try {
            // 10001 is the request code that the flow's result comes back with in
            // onActivityResult.
            billingHelper.launchPurchaseFlow(this, productId,
                    10001, this, payload);
        } catch (BillingHelper.BillingException e) {
            // A BillingException means no flow started, so progress is hidden and the user has to
            // try again.
            showMessage(getString(R.string.error_launching_purchase) + getString(R.string.error_another_async_operation));
            showProgress(false);
        }
    }

    @Override
    protected void refreshDevices() {

    }

    /**
     * Fetches the product list from the server and queries the store for its non-blank ids;
     * progress stays shown until onQueryInventoryFinished hides it.
     */
    public void getProducts() {
        showProgress(true);
        new ApiClient().getProducts(this, new Callback<ArrayList<Product>>() {
            @Override
            public void onResponse(Call<ArrayList<Product>> call, Response<ArrayList<Product>> response) {
                if (response.isSuccessful()) {
                    ArrayList<Product> products = response.body();
                    skuIds = new ArrayList<>();
                    String productId;

                    for (final Product prod : products) {
                        productId = prod.getId();

                        // Blank ids are skipped so the inventory query only gets real SKUs.
                        if (!productId.trim().isEmpty()) {
                            //The real product id is in the Id field
                            skuIds.add(productId);
                        }
                    }

                    try {
                        // The helper can be gone if the activity was destroyed while the request
                        // ran.
                        if (billingHelper != null)
                            //No need to use subscription inventory
                            billingHelper.queryInventoryAsync(true, skuIds, null, BillingActivity.this);
                    } catch (BillingHelper.BillingException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An error response only hides progress and leaves the list empty, while a
                    // network failure shows a dialog that closes the store.
                    showProgress(false);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Product>> call, Throwable t) {
                String title = getString(R.string.zalravel_store);
                String btnText = getString(R.string.ok);
                showMessageFailure(title, btnText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }

                });
            }
        });
    }


    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory info) {
        showProgress(false);

        // A failed query shows no list and no message.
        if (result.isSuccess()) {
            //Catch the information from the info object to collect the data of the items
            skuDetails = new ArrayList<>();
            ProductItem item;
            // Walking skuIds keeps the server order and drops ids that have no store details.
            for (final String skuId : skuIds) {
                item = info.getSkuDetails(skuId);
                if (item != null)
                    skuDetails.add(item);
            }
            showDevicesList();
        }
    }

    @Override
    public void onIabPurchaseFinished(BillingResult result, Purchase info) {
        // Returns early when the activity was destroyed during the purchase flow.
        if (billingHelper == null)
            return;

        if (result.isFailure()) {
            showProgress(false);
            int response = result.getResponse();
            // A cancel by the user ends quietly; any other failure is shown together with its
            // result.
            if (response != BillingHelper.USER_CANCELLED)
                showMessage(getString(R.string.error_purchasing) + result);
            return;
        }

        // Rejects a purchase whose payload does not match the one stored in purchaseProduct.
        if (!isPurchaseValid(info)) {
            showMessage(getString(R.string.error_purchasing_authenticity_failed));
            showProgress(false);
            return;
        }

        // Consumes the purchase for each store item with the same SKU; consumeListener then tracks
        // it and sends the order.
        for (final ProductItem product : skuDetails) {
            //Find the product the user wants to consume
            if (info.getSku().equals(product.getSku())) {
                try {
                    billingHelper.consumeAsync(info, consumeListener);
                } catch (BillingHelper.BillingException e) {
                    String description = product.getDescription();
                    showMessage("Error " + description + getString(R.string.error_another_async_operation));
                    showProgress(false);
                    return;
                }
            }
        }
        // Hides progress as soon as consumption has started; consumeListener hides it again when
        // it ends.
        showProgress(false);
    }

    /**
     * Runs after consumption ends; only a successful consume is tracked and reported to the server
     * with its order id.
     */
    BillingHelper.ConsumeFinishedListener consumeListener =
            new BillingHelper.ConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase info, BillingResult result) {
                    if (billingHelper == null)
                        return;
                    if (result.isSuccess()) {
                        trackPurchase(info);
                        sendPurchase(info.getSku(), getOrderIdFromPurchase(info));
                    } else {
                        showMessage(getString(R.string.error_while_consuming) + result);
                    }
                    showProgress(false);
                }
            };

    /**
     * Verifies the developer payload of a purchase.
     */
    boolean isPurchaseValid(Purchase p) {
        String payload = p.getDeveloperPayload();
        return UserPreferences.validateBillingPayload(getApplicationContext(), payload);
    }

    private void sendPurchase(String productId, String orderId) {
        // Pairs the device chosen in purchaseProduct with the SKU and order id; the order is saved
        // locally when the server rejects it or can't be reached, so checkPendingPurchase resends
        // it next time.
        final DeviceOrder deviceOrder = new DeviceOrder(deviceId, productId, orderId);
        //Perform an update on the web service
        new ApiClient().buy(this, deviceOrder, new Callback<ExpirationInfo>() {
            @Override
            public void onResponse(Call<ExpirationInfo> call, Response<ExpirationInfo> response) {
                showProgress(false);
                if (response.isSuccessful()) {
                    //We need to update our local database
                    final Device dev =
                            SQLite.select()
                                    .from(Device.class)
                                    .where(DeviceProperties.deviceId.eq(deviceId))
                                    .querySingle();
                    // The response carries the new expiration date, which is written to the local
                    // device row.
                    ExpirationInfo info = response.body();

                    dev.setTracesExpirationDate(info.expirationDate);
                    dev.save();
                    // The store closes only after the server has confirmed the order.
                    finish();
                } else {
                    deviceOrder.save();
                }
            }

            @Override
            public void onFailure(Call<ExpirationInfo> call, Throwable t) {
                deviceOrder.save();
            }
        });
    }

    private void checkPendingPurchase() {
        //Need to check if we have pending purchases we need to send to the server
        final DeviceOrder deviceOrder = SQLite.select().from(DeviceOrder.class).querySingle();
        if (deviceOrder == null) {
            startBillingSetup();
        } else {
            showProgress(true);
            new ApiClient().buy(this, deviceOrder, new Callback<ExpirationInfo>() {
                @Override
                public void onResponse(Call<ExpirationInfo> call, Response<ExpirationInfo> response) {
                    showProgress(false);
                    if (response.isSuccessful()) {
                        // The order is deleted only once the server accepts it, so a failed resend
                        // keeps it for the next opening.
                        deviceOrder.delete();
                        startBillingSetup();
                    } else {
                        String title = getString(R.string.zalravel_store);
                        // A rejected resend shows the server's error, and billing is not set up,
                        // so no new purchase can start.
                        showMessageErrorBody(title, response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<ExpirationInfo> call, Throwable t) {
                    showProgress(false);
                    // A network failure shows a message instead and likewise skips billing setup.
                    showMessageProcessedPurchases();
                }
            });
        }
    }

    /**
     * Builds a new adapter from the local devices and the current store details on every call.
     */
    private void showDevicesList() {
        ArrayList<com.chad.library.adapter.base.entity.MultiItemEntity> items = buildDeviceItems();
        ExpandableDeviceAdapter adapter = new ExpandableDeviceAdapter(getApplicationContext(), items, this);
        devicesView.setAdapter(adapter);

        // The shop entry is always last, so more than one item means at least one device is
        // listed; the selected one is then expanded and scrolled to.
        if (items.size() > 1) {
            adapter.expand(selectedPosition);
            devicesView.getLayoutManager().scrollToPosition(selectedPosition);
        }
    }

    private List<Device> loadDevices() {
        // Sorted by trace expiration date, ascending, since the flag is true.
        return SQLite.select()
                .from(Device.class)
                .orderBy(DeviceProperties.tracesExpirationDate, true)
                .queryList();
    }

    private ArrayList<com.chad.library.adapter.base.entity.MultiItemEntity> buildDeviceItems() {
        final List<Device> devices = loadDevices();
        Device device;
        // Reset so that a device id missing from the list leaves the first item selected.
        selectedPosition = 0;
        ListItem item;
        ProductItem deviceProduct;
        final ArrayList<com.chad.library.adapter.base.entity.MultiItemEntity> items = new ArrayList<>();
        for (int i = 0, iSize = devices.size(); i < iSize; i++) {
            device = devices.get(i);

            //Items are only built for devices that are activated.
            if (!device.getStatus().equals("NonActivated")) {
                // The item's id is its position in the list, because it is appended after this.
                item = new ListItem(items.size(),
                        device.getDeviceName(),
                        device.getTracesExpirationDate(),
                        device.getIconUrl());

                //In case of we know the device that need to be the selected
                if (deviceId != -1 && deviceId == device.getDeviceId()) {
                    // items.size() is this item's position, since it is added at the end below.
                    selectedPosition = items.size();
                }

                // Each device gets its own copy of every product, rebuilt from the product JSON,
                // so setting the device id on one copy does not change another device's copy;
                // products whose JSON fails to parse are skipped.
                for (final ProductItem product : skuDetails) {
                    try {
                        deviceProduct = new ProductItem(product.getSkuType(), product.getJson());
                        //Change the Device ID to send in the Update
                        deviceProduct.setDeviceId(device.getDeviceId());
                        item.addSubItem(deviceProduct);

                    } catch (JSONException e) {
                    }
                }
                items.add(item);
            }
        }
        final String title = getString(R.string.need_a_new_zalravel);
        final String message = getString(R.string.access_our_online_store_for_a_secure_purchase);
        // Appends the shop entry after all devices, so it always comes last.
        items.add(new ListItem(items.size(), title, message));
        return items;
    }

    /**
     * Show a simple message which can be used to show errors and information messages
     *
     * @param message Error message
     */
    protected void showMessage(String message) {
        // Every store message uses the store name as its title.
        showMessage(getString(R.string.zalravel_store), message);
    }

    @Override
    public String getName() {
        return "store";
    }

    @Override
    protected void afterUpdateDevices() {

    }
}
