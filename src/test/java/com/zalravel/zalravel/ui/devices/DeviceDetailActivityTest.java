/*
 * Checks the device detail screen against the test backend and local rows. It covers what the
 * screen shows, renaming through step 2, the refresh and turn-off commands, removing a tag linked
 * over Bluetooth, and reloading after a location push. open makes device 10002 the user's on the
 * server and a local row, then builds the screen from a DeviceId extra. Bluetooth, permissions and
 * broadcasts are driven through Robolectric shadows, and the main looper is idled where queued
 * work must run before checking.
 */
package com.zalravel.zalravel.ui.devices;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.barracuda.app.R;
import com.google.firebase.messaging.RemoteMessage;
import com.zalravel.zalravel.preferences.UserPreferences;
import com.zalravel.zalravel.services.ZalraVelMessagingService;
import com.zalravel.zalravel.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceDetailActivityTest extends DeviceTestBase {

    private DeviceDetailActivity open() throws Exception {
        own(10002);
        store(10002);
        return Robolectric.buildActivity(DeviceDetailActivity.class,
                new Intent(context, DeviceDetailActivity.class).putExtra("DeviceId", 10002L)).setup().get();
    }

    private String status(Activity detail) {
        return text(detail, R.id.tvDeviceStatus);
    }

    @Test
    public void showsDeviceAndRenamesThroughStep2() throws Exception {
        DeviceDetailActivity detail = open();
        // Name, place and status come from the records prepared by open.
        assertEquals("Tag 10002", text(detail, R.id.tvDeviceName));
        assertEquals("Barcelona", text(detail, R.id.tvLastLocationGeneralDescription));
        assertEquals(context.getString(R.string.status_located_by_antenna), status(detail));

        detail.findViewById(R.id.btEditDevice).performClick();
        // The edit button starts step 2, and this intent is used to build that screen.
        Intent edit = shadowOf(detail).getNextStartedActivity();
        AddDeviceStep2Activity step2 = Robolectric.buildActivity(AddDeviceStep2Activity.class, edit).setup().get();
        ((EditText) step2.findViewById(R.id.etDeviceName)).setText("Gym bag");
        step2.findViewById(R.id.btSaveDevice).performClick();
        await(step2::isFinishing);
        assertEquals("Gym bag", server.device(10002).get("DeviceName").getAsString());
        // Sending RESULT_OK back to the detail screen makes it reload, so the new name appears.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals("Gym bag", text(detail, R.id.tvDeviceName));
    }

    @Test
    public void refreshMarksSendAndTurnOffShowsRfOff() throws Exception {
        DeviceDetailActivity detail = open();
        detail.findViewById(R.id.btRefreshLocation).performClick();
        await(() -> status(detail).equals(context.getString(R.string.status_sent)));
        // The local row records the command as Send.
        assertEquals("Send", row(10002).getStatus());

        detail.findViewById(R.id.btTurnOff).performClick();
        await(() -> status(detail).equals(context.getString(R.string.status_currently_unreachable)));
        // Turn-off sets the row to Rf_Off and the status to unreachable, and a dialog confirms it.
        assertEquals("Rf_Off", row(10002).getStatus());
        assertEquals(context.getString(R.string.detail_turned_off), dialogMessage());

        // Without a token the turn-off reports a failure.
        UserPreferences.setPassword(context, "Wrong1234");
        // A zero expiry and a wrong saved password leave no valid token for the next request.
        UserPreferences.setExpiresInToken(context, 0);
        detail.findViewById(R.id.btTurnOff).performClick();
        await(() -> dialogMessage().equals(context.getString(R.string.error_failure)));
    }

    @Test
    public void removeOfALinkedTagDeletesRowClosesAndTheRoundEndDropsTheLink() throws Exception {
        // Home's scan finds the tag and links it over Bluetooth.
        own(10002);
        // Location granted and Bluetooth on so the home screen's scan can run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the first load to write the local row before the tag is found.
        await(() -> row(10002) != null);
        // A shadow device with a set address and name is broadcast as a scan result with RSSI -50.
        BluetoothDevice tag = ShadowBluetoothDevice.newInstance("00:11:22:33:44:56");
        shadowOf(tag).setName("ZALRAVEL-7F3A02");
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, tag)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
        // The scan result has linked the row.
        await(() -> row(10002).isConnected());

        DeviceDetailActivity detail = open();
        detail.findViewById(R.id.btRemoveDevice).performClick();
        // Confirms removal in the dialog.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(detail::isFinishing);
        assertNull(row(10002));
        // On the server the device is freed, with CustomerId 0.
        assertEquals(0, server.device(10002).get("CustomerId").getAsLong());

        // The end of the discovery round is what drops the link: the tag's GATT must end up
        // disconnected and closed.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Runs the broadcast handling queued on the main looper before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(shadowOf(tag).getBluetoothGatts().get(0)).isConnected());
        assertTrue(shadowOf(shadowOf(tag).getBluetoothGatts().get(0)).isClosed());
        // The round end does not bring the deleted row back.
        assertNull(row(10002));
    }

    @Test
    public void locPushReloadsShownDevice() throws Exception {
        DeviceDetailActivity detail = open();
        // The server record changes before the push, so the screen can only show Girona by
        // reloading.
        server.device(10002).addProperty("LastLocationGeneralDescription", "Girona");
        Map<String, String> data = new HashMap<>();
        data.put("Type", "LOC");
        data.put("DeviceId", "10002");
        data.put("alert", "Your tag moved");
        // A LOC push for the shown device, delivered straight to the messaging service.
        Robolectric.setupService(ZalraVelMessagingService.class).onMessageReceived(new RemoteMessage("push", data, null));
        await(() -> text(detail, R.id.tvLastLocationGeneralDescription).equals("Girona"));
        // With the device on screen, the push reloads it and posts no notification.
        assertEquals(0, shadowOf(context.getSystemService(NotificationManager.class)).size());
    }
}
