/*
 * Turns Bluetooth system broadcasts into calls on abstract hooks that subclasses implement, and
 * keeps one list of GATT connections that every instance and BluetoothDeviceConnection share. A
 * found device whose RSSI passes the optional static threshold and whose name matches a stored
 * Device row gets its status and distance updated, and a BluetoothDeviceConnection is opened for
 * it; that connection adds itself to the shared list once the link reports connected. When
 * discovery finishes, each listed connection is asked for a fresh RSSI, and connections whose row
 * has been deleted are disconnected and dropped. ACL connect and disconnect broadcasts for stored
 * devices go straight to the subclass hooks.
 */
package com.zalravel.zalravel.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceProperties;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractBluetoothReceiver extends BroadcastReceiver {

    private static final String logTag = "a";

    /**
     * Static, so it outlives any single receiver: the first constructor creates it and every
     * constructor hands the same list to BluetoothDeviceConnection, which adds and removes entries
     * from its GATT callbacks.
     */
    private static List<BluetoothDeviceConnection> connections;
    /**
     * Null means no threshold. Otherwise a reading must be at least this value, so with -70 a
     * reading of -65 passes and -80 is ignored.
     */
    protected static Integer minRssi = null;

    public AbstractBluetoothReceiver(){
        if(connections == null){
            connections = new LinkedList<>();
        }
        BluetoothDeviceConnection.setConnections(connections);
    }

    /**
     * querySingle gives null when no row matches. onReceive passes the advertised device name
     * here, so a row matches by name, not by hardware address.
     */
    protected Device getDeviceByBluetoothId(String bluetoothId) {
        return SQLite.select()
                    .from(Device.class)
                    .where(DeviceProperties.bluetoothId.eq(bluetoothId))
                .querySingle();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // These three actions carry a BluetoothDevice extra, so they share the row lookup before
        // branching.
        if(BluetoothDevice.ACTION_FOUND.equals(action) ||
                BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) ||
                BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
            BluetoothDevice bluetoothDevice = getBluetoothDevice(intent);
            Device device = null;
            if(bluetoothDevice != null) {
                device = getDeviceByBluetoothId(bluetoothDevice.getName());
            }
            if(BluetoothDevice.ACTION_FOUND.equals(action)){
                // A missing extra yields Short.MIN_VALUE (-32768), which fails any threshold but
                // passes when minRssi is null.
                int rssi = getRssi(intent);
                if(bluetoothDevice !=null) {
                    Log.i(logTag, "BluetoothDevice " + bluetoothDevice.getName());
                }
                if(minRssi == null || rssi >= minRssi) {
                    if(bluetoothDevice!=null) {
                        // Fires for every found device that passes the threshold, whether or not
                        // it has a stored row.
                        deviceActionFound(bluetoothDevice.getName());
                    }

                  // device can only be non-null when bluetoothDevice was non-null, because the
                  // lookup runs only in that case.
                  if(device!=null){
                      device.setLocalStatus("Normal");
                      device.setFeetByRssi(rssi);
                      device.update();
                      deviceActionFound(context, bluetoothDevice, device);

                      // A new connection object is built on every qualifying scan hit; it joins
                      // the shared list only in its STATE_CONNECTED callback.
                      BluetoothDeviceConnection bluetoothGattConnection =
                              new BluetoothDeviceConnection(
                                      this,
                                      context, device, bluetoothDevice);

                      bluetoothGattConnection.connect();
                  }

                }
            } else {
                if(device != null) {
                    if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                        deviceActionAclConnected(context, device);
                    } else {
                        deviceActionAclDisconnected(context, device);
                    }
                }
            }

        } else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
            Log.i(logTag, "Discovery Finish");
            // RSSI reads are only requested here; the results arrive later through each
            // connection's onReadRemoteRssi, which updates the row and calls deviceActionFound.
            readRemoteRssiAll();
            disconnectStaleDevices();
            discoveryFinished();
        } else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){
            Log.i(logTag, "Discovery Started");
            discoveryStarted();
        } else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
            boolean on = false;
            // A missing extra gives ERROR, which matches no case and so reports Bluetooth as off.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                case BluetoothAdapter.STATE_TURNING_OFF:
                    break;

                case BluetoothAdapter.STATE_ON:
                case BluetoothAdapter.STATE_TURNING_ON:
                    on = true;
                    break;
            }
            bluetoothStateChanged(on);
        }
    }

    /**
     * Matches are collected first and removed afterwards, because removing from the LinkedList
     * inside the for-each would throw ConcurrentModificationException.
     */
    private synchronized void disconnectStaleDevices() {
        List<BluetoothDeviceConnection> toRemove = new LinkedList<>();
        for(BluetoothDeviceConnection connection: connections){
            if(connection!=null && connection.device!=null){
                if(!isKnownDevice(connection.device.getDeviceId())){
                    connection.disconnect();
                    toRemove.add(connection);
                }
            }
        }
        connections.removeAll(toRemove);
    }

    private boolean isKnownDevice(long deviceId) {
        return SQLite.select()
                    .from(Device.class)
                    .where(DeviceProperties.deviceId.eq(deviceId))
                .querySingle() != null;
    }

    private synchronized void readRemoteRssiAll() {
        for(BluetoothDeviceConnection connection: connections){
            if(connection==null) {
                continue;
            }
            connection.readRemoteRssi();
        }
    }

    protected abstract void bluetoothStateChanged(boolean bluetoothEnabled);

    private BluetoothDevice getBluetoothDevice(Intent intent) {
        return intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
    }

    private int getRssi(Intent intent) {
        return intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
    }

    protected abstract void deviceActionFound(String deviceName);

    protected abstract void deviceActionFound(Context context, BluetoothDevice bluetoothDevice, Device device);

    protected abstract void deviceActionAclConnected(Context context, Device device);
    protected abstract void deviceActionAclDisconnected(Context context, Device device);

    protected abstract void discoveryStarted();
    protected abstract void discoveryFinished();
}
