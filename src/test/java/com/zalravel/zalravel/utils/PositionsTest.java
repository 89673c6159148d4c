/*
 * Tests position work around stored devices. Stale devices get antenna position requests.
 * Bluetooth discovery marks a tag nearby, links to it over GATT and sends the phone's location to
 * the server. Out-of-range status is shown per card, and alarmed tags notify in background.
 * @Before grants fine location and turns the adapter on for every test. tag broadcasts a Bluetooth
 * event for a fixed address and idles the main looper so receivers run before the test asserts.
 * card picks one device's card by name among several.
 */
package com.zalravel.zalravel.utils;

import android.Manifest;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.barracuda.app.R;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.zalravel.zalravel.StoredDeviceTest;
import com.zalravel.zalravel.ZalraVelApplication;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceProperties;
import com.zalravel.zalravel.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Antenna refresh, Bluetooth discovery, status broadcasts to the cards and the range alarm in background. */
public class PositionsTest extends StoredDeviceTest {

    @Before
    public void bluetoothOnAndLocated() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private static Device local(long id) {
        return SQLite.select().from(Device.class).where(DeviceProperties.deviceId.eq(id)).querySingle();
    }

    /** A Bluetooth event of the tag with this name, as the system broadcasts it. */
    private void tag(String action, String name) {
        // Every call, and the GATT checks below, use this one address, so all events describe the
        // same tag.
        BluetoothDevice tag = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(tag).setName(name);
        context.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, tag)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -80));
        // Lets the broadcast receivers run before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void antennaRefreshAsksOnlyForOldPositionsAndMarksThemSend() throws Exception {
        JsonObject old = own(10002);
        JsonObject recent = own(10004);
        // A timestamp of now, truncated to whole seconds, makes 10004 recent; 10002 gets no such
        // update.
        recent.addProperty("LastPositionUpdate", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> local(10004) != null);
        // Bluetooth turning off is the event that starts the antenna refresh here.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // The old device's server status becomes "Send", and its local status follows.
        await(() -> "Send".equals(old.get("Status").getAsString()));
        assertEquals("Send", local(10002).getLocalStatus());
        // The recent device gets no position request and stays Normal.
        assertFalse(recent.has("LastPositionRequest"));
        assertEquals("Normal", local(10004).getLocalStatus());
    }

    /** The status line of the card that shows this device's name. */
    private static String card(MainActivity main, String name) {
        // Returns null when no fragment with a view shows that name, as while the pager is still
        // building.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && name.equals(((TextView) f.getView().findViewById(R.id.tvDeviceName)).getText().toString()))
                return ((TextView) f.getView().findViewById(R.id.tvNormalStatus)).getText().toString();
        }
        return null;
    }

    @Test
    public void foundTagIsNormalWithItsFeetAndOnceConnectedSendsThePhoneLocationAndShowsOnItsCardAndOutOfRangeOnItsOwn() throws Exception {
        JsonObject d = own(10002);
        own(10003);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        here.setAccuracy(12);
        LocationManager lm = context.getSystemService(LocationManager.class);
        // GPS is enabled with a known last location of accuracy 12, giving the app a phone
        // position to send once the tag is linked.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> local(10002) != null && card(main, "Tag 10003") != null);
        // Only 10002 gets the short-range alarm.
        Device alarmed = local(10002);
        alarmed.setShortRangeAlarmActivated(true);
        alarmed.update();

        // The test expects this tag name to belong to device 10002, found at 10 ft and connected.
        tag(BluetoothDevice.ACTION_FOUND, "ZALRAVEL-7F3A02");
        Device found = local(10002);
        assertEquals("Normal", found.getLocalStatus());
        assertEquals(10, found.getFeet());
        assertTrue(found.isConnected());
        // On first discovery the phone location is not yet on the server: LastAccuracy is absent
        // or not 12.
        assertFalse(d.has("LastAccuracy") && d.get("LastAccuracy").getAsDouble() == 12);

        // The scan's round ends (6 s wait, 16 s discovery), then the tag's link drops: only its own
        // card tells it is out of range.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The other card's status is saved before the disconnect so it can be shown unchanged
        // afterwards.
        String other = card(main, "Tag 10003");
        BluetoothDevice tag = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // Simulates the link dropping on the GATT connection the app opened for this tag.
        shadowOf(tag).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the drop, the app has closed its GATT client.
        assertTrue(shadowOf(shadowOf(tag).getBluetoothGatts().get(0)).isClosed());
        assertEquals(context.getString(R.string.bag_out_of_range), card(main, "Tag 10002"));
        assertEquals(other, card(main, "Tag 10003"));

        // Back in range: found, linked again, then found with its link open.
        tag(BluetoothDevice.ACTION_FOUND, "ZALRAVEL-7F3A02");
        tag(BluetoothDevice.ACTION_FOUND, "ZALRAVEL-7F3A02");
        // The server then receives the phone's accuracy 12 and latitude, and the card shows the 10
        // ft in-range text.
        await(() -> d.get("LastAccuracy").getAsDouble() == 12);
        assertEquals(48.8566, d.get("LastLatitude").getAsDouble(), 1e-9);
        assertEquals(context.getString(R.string.within_feel_range_10ft), card(main, "Tag 10002"));

    }

    @Test
    public void inBackgroundAnAlarmedTagComingAndGoingNotifiesWithItsSound() throws Exception {
        // Both devices are stored with their Bluetooth names; only 10002 has the short-range
        // alarm.
        Device alarmed = store(10002, "ZALRAVEL-7F3A02");
        alarmed.setShortRangeAlarmActivated(true);
        alarmed.update();
        store(10003, "ZALRAVEL-7F3A03");
        // Marks the app as in background, the condition under which these connection events
        // notify.
        ZalraVelApplication.setIsForeground(false);
        tag(BluetoothDevice.ACTION_ACL_CONNECTED, "ZALRAVEL-7F3A03");
        // Connecting the non-alarmed tag posts no notification.
        assertEquals(0, shadowOf(context.getSystemService(NotificationManager.class)).size());
        tag(BluetoothDevice.ACTION_ACL_CONNECTED, "ZALRAVEL-7F3A02");
        // A connect uses the raw "in" sound on its channel, and a disconnect the raw "out" sound.
        assertEquals(sound(R.raw.in), postedChannel("Tag 10002 " + context.getString(R.string.device_connected)).getSound());
        tag(BluetoothDevice.ACTION_ACL_DISCONNECTED, "ZALRAVEL-7F3A02");
        assertEquals(sound(R.raw.out), postedChannel("Tag 10002 " + context.getString(R.string.device_disconnected)).getSound());
    }

    private static Uri sound(int raw) {
        // Builds the android.resource URI from the app package and raw resource id, the form the
        // channel sound is compared in.
        return Uri.parse("android.resource://com.barracuda.app/" + raw);
    }
}
