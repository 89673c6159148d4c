/*
 * Tests the Bluetooth scan screen used to add a tag. When BLE is missing or Bluetooth is off, the
 * screen explains why and offers manual entry. When it hears a tag name the server knows, it opens
 * the second add step with that device. When the name is unknown, it falls back to a dialog. Each
 * test builds a fresh screen through scan. find signs in a new user first, then hear sends one
 * simulated discovery broadcast and waits for the screen to react.
 */
package com.zalravel.zalravel.ui.devices;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.barracuda.app.R;
import com.zalravel.zalravel.model.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceScanActivityTest extends DeviceTestBase {

    /**
     * Permission, BLE feature and adapter state are all set before setup() starts the activity,
     * because the title the screen shows depends on them.
     */
    private DeviceScanActivity scan(boolean ble, boolean on) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, ble);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        return Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
    }

    /**
     * Keeps the new user's email in the inherited field, then scans with BLE supported and
     * Bluetooth on, so the screen is searching before hear runs.
     */
    private DeviceScanActivity find(String name) throws Exception {
        email = signInNewUser();
        return hear(scan(true, true), name);
    }

    /** The scan finds a tag with this Bluetooth name, as the system reports it. */
    private DeviceScanActivity hear(DeviceScanActivity scan, String name) throws Exception {
        // The searching title must show before a tag is broadcast. On a second call, it also
        // proves the screen returned to searching after step 2 came back.
        assertEquals(context.getString(R.string.trying_to_find_your_zalravel), text(scan, R.id.tvTitle));
        BluetoothDevice tag = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(tag).setName(name);
        // The RSSI extra is a short, hence the cast. The address is fixed, so both calls in one
        // test describe the same hardware under different names.
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, tag)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
        // The screen reacts with either a started activity (known name) or a dialog (unknown
        // name). peek leaves the intent queued for the caller's getNextStartedActivity.
        await(() -> shadowOf(scan).peekNextStartedActivity() != null || dialog() != null);
        return scan;
    }

    @Test
    public void withoutBleOrWithBluetoothOffOffersManualAdd() throws Exception {
        // With the BLE feature missing, the unsupported title is shown even though the adapter is
        // also off.
        DeviceScanActivity unsupported = scan(false, false);
        assertEquals(context.getString(R.string.bluetooth_unsupported), text(unsupported, R.id.tvTitle));
        assertEquals(View.VISIBLE, unsupported.findViewById(R.id.btAddDeviceManually).getVisibility());

        DeviceScanActivity off = scan(true, false);
        assertEquals(context.getString(R.string.bluetooth_off), text(off, R.id.tvTitle));
        off.findViewById(R.id.btAddDeviceManually).performClick();
        assertEquals(AddDeviceStep1Activity.class.getName(), shadowOf(off).getNextStartedActivity().getComponent().getClassName());
        // Choosing manual add also finishes the scan screen.
        assertTrue(off.isFinishing());
    }

    @Test
    public void foundZalravelIdOpensStep2WithTheDeviceThenTheScanHearsTheNextTag() throws Exception {
        DeviceScanActivity scan = find("ZALRAVEL-7F3A04");
        Intent step2 = shadowOf(scan).getNextStartedActivity();
        assertEquals(AddDeviceStep2Activity.class.getName(), step2.getComponent().getClassName());
        // The device travels as a Serializable extra under "Device", and the test expects this tag
        // name to resolve to device 10004.
        assertEquals(10004, ((Device) step2.getSerializableExtra("Device")).getDeviceId());

        // Returning RESULT_OK from step 2 must put the screen back to searching, which hear checks
        // through the title before broadcasting the next tag.
        shadowOf(scan).receiveResult(step2, Activity.RESULT_OK, null);
        Intent next = shadowOf(hear(scan, "ZALRAVEL-7F3A03")).getNextStartedActivity();
        assertEquals(10003, ((Device) next.getSerializableExtra("Device")).getDeviceId());
    }

    @Test
    public void idUnknownToServerOffersManualAdd() throws Exception {
        // A tag name for which the server has no device.
        DeviceScanActivity scan = find("ZALRAVEL-000000");
        assertEquals(context.getString(R.string.add_device_bluetooth_failed), dialogMessage());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the click's effects have run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent manual = shadowOf(scan).getNextStartedActivity();
        assertEquals(AddDeviceStep1Activity.class.getName(), manual.getComponent().getClassName());
    }
}
