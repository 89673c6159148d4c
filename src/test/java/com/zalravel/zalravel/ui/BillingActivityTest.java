/*
 * Runs BillingActivity for one device against the test server and the in-app billing service.
 * Before each test a new user gets device 10002 assigned and also stored locally. open starts the
 * activity, waits for either the product list or an error dialog, and lays the list out so rows
 * can be read. The tests cover a pending order resent on start, and a refused one that blocks
 * setup. They also cover a failed purchase and one with another payload, a paid purchase that
 * extends the plan and reaches analytics, and a paid one the server refuses that is kept as a
 * DeviceOrder.
 */
package com.zalravel.zalravel.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.barracuda.app.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.zalravel.zalravel.AppTest;
import com.zalravel.zalravel.ZalraVelApplication;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceOrder;
import com.zalravel.zalravel.utils.DeviceRepository;
import com.zalravel.zalravel.utils.billing.BillingHelper;
import com.zalravel.zalravel.utils.billing.BillingResult;
import com.zalravel.zalravel.utils.billing.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillingActivityTest extends AppTest {
    private static final long ID = 10002;
    /**
     * The server's JSON for the device. Editing it changes what the server answers, and reading it
     * shows what a purchase changed there.
     */
    private JsonObject device;
    private BillingActivity store;
    private RecyclerView list;

    @Before
    public void assignFreeDevice() throws Exception {
        String email = signInNewUser();
        device = keep(ID);
        // Copying the account's CustomerId onto the device assigns it to the signed-in user; one
        // test later sets it to 0 so the server refuses.
        device.add("CustomerId", server.account(email).get("CustomerId"));
        device.addProperty("DeviceName", "Umbrella");
        // The same device is stored on the phone too, converted from the server JSON by Gson.
        DeviceRepository.setLocalDevice(context, new Gson().fromJson(device, Device.class));
    }

    private void open() throws Exception {
        store = Robolectric.buildActivity(BillingActivity.class,
                new Intent(context, BillingActivity.class).putExtra("DeviceId", ID)).setup().get();
        list = (RecyclerView) store.findViewById(R.id.rvDevices);
        // Either outcome ends the wait: an adapter once products are listed, or a dialog when
        // setup stopped on an error.
        await(() -> list.getAdapter() != null || ShadowDialog.getLatestDialog() != null);
        // RecyclerView creates row views only after measure and layout. Without these calls
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private String text(int row, int id) {
        // Only rows laid out inside the 1080 by 1920 area have a view holder.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private List<DeviceOrder> orders() {
        return SQLite.select().from(DeviceOrder.class).queryList();
    }

    /** Puts in a billing helper that verifies purchases with a test key, and has the next purchase paid. */
    private void payNextPurchase() throws Exception {
        // A fresh RSA pair lets the service sign the next purchase with the private key while the
        // helper verifies it with the public key.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        BillingHelper helper = new BillingHelper(store, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        // The setup result is ignored. Idling the main looper lets setup complete before the
        // helper replaces the activity's own.
        helper.startSetup(result -> { });
        shadowOf(Looper.getMainLooper()).idle();
        // The activity holds its helper in the private field billingHelper, so it is swapped in by
        // reflection.
        Field field = BillingActivity.class.getDeclaredField("billingHelper");
        field.setAccessible(true);
        field.set(store, helper);
        InAppBillingService.setNextPurchasePaid(keys.getPrivate());
    }

    @Test
    public void pendingOrderIsResentThenProductsAreListedPerDevice() throws Exception {
        // An order saved on the phone that has not yet reached the server.
        new DeviceOrder(ID, "trace_pack_1_month", "GPA.pending").save();
        // Listed first by expiry but not activated: left out, and the chosen device is still the one expanded.
        DeviceRepository.setLocalDevice(context, new Gson().fromJson("{\"DeviceId\":1,\"Status\":\"NonActivated\"}", Device.class));
        open();
        // On start the pending order is sent and removed, and the server's expiry is now ahead.
        // Row 0 still reads as expired, rows 1 to 3 are the products, and row 4 offers a new
        // device.
        assertTrue(orders().isEmpty());
        assertTrue(Instant.parse(device.get("TracesExpirationDate").getAsString()).isAfter(Instant.now()));
        assertEquals("Umbrella", text(0, R.id.tvDeviceName));
        assertTrue(text(0, R.id.tvServiceExpire).startsWith(store.getString(R.string.plan_expired)));
        assertEquals("1 month of tracking", text(1, R.id.tvProductName));
        assertEquals("$14.99", text(3, R.id.tvProductPrice));
        assertEquals(store.getString(R.string.need_a_new_zalravel), text(4, R.id.tvDeviceName));
    }

    @Test
    public void refusedPendingOrderIsKeptAndBillingIsNotSetUp() throws Exception {
        new DeviceOrder(ID, "no_such_pack", "GPA.pending").save();
        open();
        // A product the server does not know gives its message in a dialog. The order stays stored
        // for a later try and no list is built.
        assertEquals("The product does not exist.", dialogMessage());
        assertEquals(1, orders().size());
        assertNull(list.getAdapter());
    }

    @Test
    public void unpaidPurchaseFailsAndOtherPayloadIsRefused() throws Exception {
        open();
        // Row 1 is the first product. Without payNextPurchase the service does not pay it, so the
        // purchase error dialog appears.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogMessage().startsWith(store.getString(R.string.error_purchasing)));
        // A signed-looking purchase whose payload is not the one stored for this purchase.
        store.onIabPurchaseFinished(new BillingResult(0), new Purchase("{\"orderId\":\"GPA.1\","
                + "\"productId\":\"trace_pack_1_month\",\"developerPayload\":\"other\",\"purchaseToken\":\"t\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(store.getString(R.string.error_purchasing_authenticity_failed), dialogMessage());
        // The server's expiry for the device is unchanged, and no order is kept.
        assertEquals("2024-01-01T00:00:00Z", device.get("TracesExpirationDate").getAsString());
        assertTrue(orders().isEmpty());
    }

    @Test
    public void paidPurchaseIsConsumedTrackedAndUpdatesPlanExpiry() throws Exception {
        open();
        payNextPurchase();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The activity finishes itself once the purchase has gone through.
        await(store::isFinishing);
        Instant expiry = Instant.parse(device.get("TracesExpirationDate").getAsString());
        // Row 1 is the one-month pack, so the new expiry lies more than 29 days ahead, and the
        // local device holds the same instant to the millisecond.
        assertTrue(expiry.isAfter(Instant.now().plus(29, ChronoUnit.DAYS)));
        Device local = SQLite.select().from(Device.class).querySingle();
        assertEquals(expiry.toEpochMilli(), local.getTracesExpirationDate().getTime());
        // The tracker records a transaction hit with revenue "1.99", and no order remains stored
        // once the server accepted it.
        Map<String, String> hit = ZalraVelApplication.getInstance().getGoogleAnalyticsTracker().hits.stream()
                .filter(h -> "transaction".equals(h.get("hitType"))).findFirst().get();
        assertEquals("1.99", hit.get("revenue"));
        assertTrue(orders().isEmpty());
    }

    @Test
    public void paidPurchaseRefusedByServerIsSavedForLater() throws Exception {
        open();
        payNextPurchase();
        // With CustomerId 0 the server refuses the purchase after payment. The paid order is then
        // saved on the phone with the device id, the six-month product from row 2 and the
        // purchase's order id.
        device.addProperty("CustomerId", 0);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        await(() -> !orders().isEmpty());
        DeviceOrder order = orders().get(0);
        assertEquals(ID, order.getDeviceId());
        assertEquals("trace_pack_6_months", order.getCodeOrTracePackInAppId());
        assertTrue(order.getOrderId().startsWith("GPA."));
    }
}
