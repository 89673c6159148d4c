/*
 * Checks how DeviceRepository merges a server device into the stored row with the same deviceId.
 * On a first load, setLocalDevice sets antenna as the position type and copies the server status
 * into the local status. On later loads it keeps the user's range-feedback choice.
 * updateLocalDevice keeps locally learnt Bluetooth facts (feet, connection, alarms, position type)
 * only while the server position is unchanged. removeLocalDevice deletes every stored device whose
 * id is not in the given list.
 */
package com.zalravel.zalravel.utils;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.zalravel.zalravel.AppTest;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceProperties;
import com.zalravel.zalravel.model.DeviceType;
import com.zalravel.zalravel.preferences.UserPreferences;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** How a device from the server is merged with the stored one. */
public class DeviceRepositoryTest extends AppTest {

    /**
     * The Bluetooth id is "ZALRAVEL-" plus the id, so device 42 gets "ZALRAVEL-42", the suffix
     * used by the alarm preference key.
     */
    private static Device fromServer(long id, String status, double latitude) {
        Device d = new Device();
        d.setDeviceId(id);
        d.setStatus(status);
        d.setBluetoothID("ZALRAVEL-" + id);
        d.setLastLatitude(latitude);
        return d;
    }

    private static Device stored() {
        return SQLite.select().from(Device.class).where(DeviceProperties.deviceId.eq(42L)).querySingle();
    }

    @Test
    public void firstLoadTakesAntennaAndTheServerStatus() {
        // The first load returns null for a device not stored before, and range feedback starts
        // on.
        assertNull(DeviceRepository.setLocalDevice(context, fromServer(42, "Normal", 1)));
        assertEquals(DeviceType.antennaType, stored().getLastPositionType());
        assertTrue(stored().isRangeFeedbackActivated());
        Device s = stored();
        s.setLastPositionType(DeviceType.bluetoothType);
        s.setLocalStatus("bagOutOfRange");
        s.setRangeFeedbackActivated(false);
        s.save();
        // A second setLocalDevice resets the position type to antenna and the local status to the
        // server's. It keeps range feedback off, as the user set it.
        DeviceRepository.setLocalDevice(context, fromServer(42, "Unreachable", 1));
        assertEquals(DeviceType.antennaType, stored().getLastPositionType());
        assertEquals("Unreachable", stored().getLocalStatus());
        assertFalse(stored().isRangeFeedbackActivated());
    }

    @Test
    public void updateKeepsFeetConnectionAlarmsAndBluetoothOnlyForAnUnchangedPosition() {
        DeviceRepository.setLocalDevice(context, fromServer(42, "Normal", 1));
        Device s = stored();
        s.setFeet(10);
        s.setConnected(true);
        s.setLastPositionType(DeviceType.bluetoothType);
        s.setShortRangeAlarmActivated(true);
        s.setRangeFeedbackActivated(false);
        s.save();
        // The same latitude (1) counts as an unchanged position, so the learnt values survive, and
        // the returned merged device has feet 10.
        assertEquals(10, DeviceRepository.updateLocalDevice(context, fromServer(42, "Normal", 1)).getFeet());
        assertEquals(10, stored().getFeet());
        assertTrue(stored().isConnected());
        assertTrue(stored().isShortRangeAlarmActivated());
        assertFalse(stored().isRangeFeedbackActivated());
        assertEquals(DeviceType.bluetoothType, stored().getLastPositionType());
        // Latitude moves from 1 to 2, so the Bluetooth position type is replaced by antenna.
        DeviceRepository.updateLocalDevice(context, fromServer(42, "Normal", 2));
        assertEquals(DeviceType.antennaType, stored().getLastPositionType());
    }

    @Test
    public void aPendingAlarmPreferenceOverridesTheFlagOnce() {
        DeviceRepository.setLocalDevice(context, fromServer(42, "Normal", 1));
        assertFalse(stored().isShortRangeAlarmActivated());
        // Writes the preference file and key that hold a pending alarm setting; the key must match
        // exactly, including its mixed case.
        context.getSharedPreferences("PROFILE", 0).edit().putBoolean("SHORT_RANGE_AlARM_ZALRAVEL-42", true).commit();
        DeviceRepository.updateLocalDevice(context, fromServer(42, "Normal", 1));
        assertTrue(stored().isShortRangeAlarmActivated());
        // The pending preference is used once, then its key is removed.
        assertFalse(UserPreferences.existsShortRangeAlarmBluetoothIdKey(context, "ZALRAVEL-42"));
        Device s = stored();
        s.setShortRangeAlarmActivated(false);
        s.save();
        // With no pending key left, the stored false is kept on the next update.
        DeviceRepository.updateLocalDevice(context, fromServer(42, "Normal", 1));
        assertFalse(stored().isShortRangeAlarmActivated());
    }

    @Test
    public void removeLocalDeviceDeletesTheDevicesNotListed() {
        for (long id : new long[]{41, 42, 43}) {
            DeviceRepository.setLocalDevice(context, fromServer(id, "Normal", 1));
        }
        // Device 42 is kept, 41 and 43 are deleted, and 44, never stored, is not added.
        DeviceRepository.removeLocalDevice(Arrays.asList(fromServer(42, "Normal", 1), fromServer(44, "Normal", 1)));
        assertEquals(1, SQLite.select().from(Device.class).queryList().size());
        assertEquals("ZALRAVEL-42", stored().getBluetoothID());
        // An empty list deletes every stored device.
        DeviceRepository.removeLocalDevice(Collections.<Device>emptyList());
        assertTrue(SQLite.select().from(Device.class).queryList().isEmpty());
    }
}
