/*
 * Keeps the local Device table in step with a device list from elsewhere. removeLocalDevice
 * deletes rows whose deviceId is absent from the given list. setLocalDevice and updateLocalDevice
 * save an incoming device after merging in local-only fields from the stored row and a pending
 * short range alarm preference.
 */
package com.zalravel.zalravel.utils;

import android.content.Context;

import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceProperties;
import com.zalravel.zalravel.model.DeviceType;
import com.zalravel.zalravel.preferences.UserPreferences;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

public class DeviceRepository {

    /**
     * Each row is checked against the whole list, so an empty list deletes every stored row.
     */
    public static void removeLocalDevice(List<Device> devices){
        List<Device> localDevices =
                SQLite.select()
                        .from(Device.class)
                    .queryList();

        for(Device localDevice: localDevices){
            boolean delete = true;
            for(Device device: devices){
                // Any match keeps the row; the loop keeps scanning after a hit, but that does not
                // change the result.
                if(localDevice.getDeviceId()==device.getDeviceId()){
                    delete = false;
                }
            }
            if(delete){
                localDevice.delete();
            }
        }
    }

    public static Device setLocalDevice(Context context, Device deviceDto) {
        return saveDevice(context, deviceDto, false);
    }

    public static Device updateLocalDevice(Context context, Device deviceDto) {
        return saveDevice(context, deviceDto, true);
    }

    /**
     * Returns the row as it was before saving, or null for a new device, not the saved object.
     */
    private static Device saveDevice(Context context, Device deviceDto, boolean updating) {
        Device dbDevice = SQLite.select()
                .from(Device.class)
                .where(DeviceProperties.deviceId.eq(deviceDto.getDeviceId()))
                .querySingle();

        if(dbDevice!=null ) {
            if(updating){
                // An update keeps the locally measured distance and connection flag instead of the
                // incoming values.
                deviceDto.setFeet(dbDevice.getFeet());
                deviceDto.setConnected(dbDevice.isConnected());
            } else {
                // A set forces the antenna position type and copies the incoming status into the
                // local status.
                deviceDto.setLastPositionType(DeviceType.antennaType);
                deviceDto.setLocalStatus(deviceDto.getStatus());
            }
            // With an empty type, it stays bluetooth only if the stored row was bluetooth and
            // longitude, latitude and accuracy are all exactly equal; any change in one of them
            // gives antenna.
            if(deviceDto.getLastPositionType().isEmpty()) {
                if (dbDevice.getLastPositionType().equals(DeviceType.bluetoothType)) {
                    deviceDto.setLastPositionType((
                     deviceDto.getLastLongitude() == dbDevice.getLastLongitude() &&
                     deviceDto.getLastLatitude() == dbDevice.getLastLatitude() &&
                     deviceDto.getLastAccuracy() == dbDevice.getLastAccuracy()
                         ) ? DeviceType.bluetoothType : DeviceType.antennaType);
                } else {
                    deviceDto.setLastPositionType(DeviceType.antennaType);
                }
            }
            // Both flags are local settings, so the stored values override what came in.
            deviceDto.setShortRangeAlarmActivated(dbDevice.isShortRangeAlarmActivated());
            deviceDto.setRangeFeedbackActivated(dbDevice.isRangeFeedbackActivated());
        } else {
            deviceDto.setLastPositionType(DeviceType.antennaType);
            // A new device starts with range feedback on; its alarm flag stays as received unless
            // the preference below sets it.
            deviceDto.setRangeFeedbackActivated(true);
        }

        // A pending preference keyed by bluetooth id overrides the alarm flag and is then removed,
        // so it applies at most once.
        if(UserPreferences.existsShortRangeAlarmBluetoothIdKey(context, deviceDto.getBluetoothID())) {
            deviceDto.setShortRangeAlarmActivated(UserPreferences.isShortRangeAlarmBluetoothId(context, deviceDto.getBluetoothID()));
            UserPreferences.removeShortRangeAlarmBluetoothIdKey(context, deviceDto.getBluetoothID());
        }

        deviceDto.save();

        return dbDevice;
    }

}
