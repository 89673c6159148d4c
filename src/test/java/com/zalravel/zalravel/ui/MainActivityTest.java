/*
 * Checks the home screen against prepared devices. Server devices become pager pages, and the
 * first load drops stale local rows. The empty page's buttons and menu start the scan screen or
 * the shop. Bluetooth and network state set the status bar colour, and a saved order is resent.
 * start builds a fresh MainActivity each time so setup runs again, and next turns the activity's
 * next started intent into a string that can be compared.
 */
package com.zalravel.zalravel.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;

import com.barracuda.app.R;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.zalravel.zalravel.StoredDeviceTest;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceOrder;
import com.zalravel.zalravel.model.DeviceProperties;
import com.zalravel.zalravel.preferences.RemotePreferences;
import com.zalravel.zalravel.ui.devices.DeviceScanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends StoredDeviceTest {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String next(MainActivity main) {
        Intent i = shadowOf(main).getNextStartedActivity();
        // Explicit intents give the class name. Implicit ones, such as opening the shop, give the
        // action and data joined by a space.
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getDataString();
    }

    @Test
    public void serverDevicesBecomePagesAndFirstLoadDropsGoneOnes() throws Exception {
        own(10002).addProperty("DeviceName", "Keys");
        own(10003).addProperty("DeviceName", "Bag");
        // A local row with no matching server device, which the first load must delete.
        store(99999, "GONE");
        final ViewPager pager = start().findViewById(R.id.viewPager);
        // Only the two server devices become pages; the stored row does not.
        await(() -> pager.getAdapter().getCount() == 2);
        assertEquals("Keys", pager.getAdapter().getPageTitle(0));
        assertEquals("Bag", pager.getAdapter().getPageTitle(1));
        assertNull(SQLite.select().from(Device.class).where(DeviceProperties.deviceId.eq(99999L)).querySingle());
    }

    @Test
    public void noDevicesGivesEmptyPageWhoseButtonsAndMenuOpenScanAndShop() throws Exception {
        signInNewUser();
        RemotePreferences.setShopUrl(context, "https://shop.zalravel.example/");
        final MainActivity main = start();
        // Waits until the empty page's button can be found before clicking it.
        await(() -> main.findViewById(R.id.btAddYourZalravel) != null);
        // The single empty page has no title.
        assertNull(((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getPageTitle(0));
        main.findViewById(R.id.btAddYourZalravel).performClick();
        assertEquals(DeviceScanActivity.class.getName(), next(main));
        main.findViewById(R.id.btBuyANewZalraVel).performClick();
        // The shop button opens the URL set in RemotePreferences at the top of this test.
        assertEquals(Intent.ACTION_VIEW + " https://shop.zalravel.example/", next(main));
        shadowOf(main).clickMenuItem(R.id.action_add_device);
        assertEquals(DeviceScanActivity.class.getName(), next(main));
    }

    @Test
    public void locationRefusedOnceIsAskedForAgain() throws Exception {
        signInNewUser();
        // Saying a rationale should be shown stands for a user who refused once; the new activity
        // must request the permission again.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(start()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void noBluetoothOrOfflineRestyleTheToolbar() throws Exception {
        signInNewUser();
        // Location is granted so only Bluetooth and the network decide the colour.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Bluetooth off gives blue500 on the status bar.
        assertEquals(ContextCompat.getColor(context, R.color.blue500), start().getWindow().getStatusBarColor());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With Bluetooth back on, a null active network means offline and must give red500. A new
        // activity is built so the colour is set again.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(ContextCompat.getColor(context, R.color.red500), start().getWindow().getStatusBarColor());
    }

    @Test
    public void storedOrderIsResentAndDeletedWhenTheServerTakesIt() throws Exception {
        JsonObject d = own(10002);
        // The nanoTime suffix keeps the order id unique across runs against the same server.
        new DeviceOrder(10002, "trace_pack_1_month", "order-" + System.nanoTime()).save();
        start();
        // The app must resend the stored order on start and delete the local row once the server
        // takes it.
        await(() -> SQLite.select().from(DeviceOrder.class).where().querySingle() == null);
        // d is the server's record, so the expiry pushed forward by the order is read straight
        // from it.
        assertTrue(Instant.parse(d.get("TracesExpirationDate").getAsString()).isAfter(Instant.parse("2030-01-30T00:00:00Z")));
    }
}
