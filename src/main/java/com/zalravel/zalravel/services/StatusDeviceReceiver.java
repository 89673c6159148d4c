/*
 * Filters device status broadcasts by a device id and forwards them to a listener as found,
 * connected, disconnected or discovery-started events. The event kind is read from a string extra
 * named "action" rather than from the intent's own action. The device comes from a serializable
 * extra keyed by the simple name of Device. The id and the listener are fixed when the receiver is
 * constructed.
 */
package com.zalravel.zalravel.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalravel.zalravel.model.Device;

public class StatusDeviceReceiver extends BroadcastReceiver {
    /**
     * Id the events are filtered on; -1 turns the filter off for found events only.
     */
    private long deviceId;
    /**
     * Never set by the no-argument constructor, and onReceive does not check it for null.
     */
    private DeviceStatusListener listener;
    private Context context;

    public StatusDeviceReceiver() {

    }

    public StatusDeviceReceiver(Context context, DeviceStatusListener listener, long deviceId) {
        this.listener = listener;
        this.context = context;
        this.deviceId = deviceId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read before the action is checked, but a discovery-started event never touches it, so
        // that broadcast needs no device extra.
        Device device = (Device) intent.getSerializableExtra(Device.class.getSimpleName());
        String action = intent.getStringExtra("action");
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // A deviceId of -1 disables the filter, so found events for every device are passed
            // on. Connected and disconnected events need an exact id match. Discovery-started
            // events are never filtered.
            if (deviceId != -1) {
                if (device.getDeviceId() == deviceId)
                    listener.changeDevice(device);
            } else {
                listener.changeDevice(device);
            }

        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            if (device.getDeviceId() == deviceId)
                listener.connectedDevice(device);
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            if (device.getDeviceId() == deviceId)
                listener.disconnectedDevice(device);
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            listener.discoveryStarted();
        }
    }

    public interface DeviceStatusListener {
        void changeDevice(Device device);

        void connectedDevice(Device device);

        void disconnectedDevice(Device device);

        void discoveryStarted();
    }
}
