/*
 * Passes on the Bluetooth events that AbstractBluetoothReceiver delivers through its overridden
 * hooks to the ScanListener given at construction. Discovery start and finish and adapter state
 * changes pass through unchanged. Found, connected and disconnected events pass on only when a
 * known Device or a name is present. Found devices that match a known Device by name and are not
 * yet bonded are also kept in foundDevices.
 */
package com.zalravel.zalravel.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.zalravel.zalravel.model.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards Bluetooth discovery and connection events of known devices to a {@link BluetoothScanner.ScanListener}.
 */
public class ScanReceiver extends AbstractBluetoothReceiver {

    private static final String logTag = "g";
    /**
     * Filled by deviceActionFound; only devices that are not bonded are added.
     */
    private List<BluetoothDevice> foundDevices;
    private BluetoothScanner.ScanListener listener;

    // Prepares the list of found devices
    private void clearFoundDevices() {
        foundDevices = new ArrayList<>();
    }

    /**
     * minRssi is a field of AbstractBluetoothReceiver; this class sets it but never reads it.
     */
    public void setMinRssiSignal(Integer minRssi) {
        this.minRssi = minRssi;
    }

    public ScanReceiver(BluetoothScanner.ScanListener listener) {
        super();
        this.listener = listener;
        clearFoundDevices();
    }

    @Override
    protected void discoveryStarted() {
        listener.discoveryStarted();
    }

    @Override
    protected void discoveryFinished() {
        listener.discoveryFinished();
    }

    @Override
    protected void deviceActionFound(Context context, BluetoothDevice bluetoothDevice, Device existingDevice) {
        // A Bluetooth device was found
        String bluetoothDeviceName = bluetoothDevice.getName();
        Log.i(logTag, "bluetoothID: " + bluetoothDeviceName);
        // A match needs a known Device whose Bluetooth ID equals the advertised name; an unnamed
        // device or a null Device is ignored.
        if (existingDevice != null && bluetoothDeviceName != null && existingDevice.getBluetoothID().equals(bluetoothDeviceName)) {
            if (!listener.validateDevice(bluetoothDeviceName)) {
                listener.deviceFound(existingDevice);
            }
            // Remember the device if it is not bonded yet
            if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                foundDevices.add(bluetoothDevice);
            }
        }
    }

    @Override
    protected void deviceActionFound(String deviceName) {
        // A null name is dropped rather than passed on.
        if (deviceName != null)
            listener.deviceFound(deviceName);
    }

    @Override
    protected void deviceActionAclConnected(Context context, Device existingDevice) {
        if (existingDevice != null) listener.connectedDevice(existingDevice);
    }

    @Override
    protected void deviceActionAclDisconnected(Context context, Device existingDevice) {
        if (existingDevice != null) listener.disconnectedDevice(existingDevice);
    }

    @Override
    protected void bluetoothStateChanged(boolean bluetoothEnabled) {
        listener.bluetoothStateChanged(bluetoothEnabled);
    }
}
