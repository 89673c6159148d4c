package com.zalravel.zalravel.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceProperties;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

/**
 * One GATT link to one stored Device. The instance joins the shared list on connect and leaves it
 * on disconnect.
 */
public class BluetoothDeviceConnection {


    private static final String logTag = "c";
    Device device;
    BluetoothDevice bluetoothDevice;
    BluetoothGatt gatt;

    /**
     * Set by AbstractBluetoothReceiver's constructor, which always runs before that receiver
     * creates instances here.
     */
    private static List<BluetoothDeviceConnection> connections;
    private AbstractBluetoothReceiver receiver;
    private Context context;

    public BluetoothDeviceConnection(AbstractBluetoothReceiver receiver,
                                     Context context, Device device, BluetoothDevice bluetoothDevice){
        this.receiver = receiver;
        this.context = context;
        this.device = device;
        this.bluetoothDevice = bluetoothDevice;
    }

    public static void setConnections(List<BluetoothDeviceConnection> connections) {
        BluetoothDeviceConnection.connections = connections;
    }

    public void connect(){
        if(bluetoothDevice!=null) {
            if(bluetoothDevice.getBondState()!= 1) {
                // autoConnect true lets the link open once the device is in range. The field
                // is assigned here, so disconnect can end a link that has not connected yet.
                gatt = bluetoothDevice.connectGatt(context, true, gattCallback);
                if (gatt != null) {
                    gatt.connect();
                }
            } else {
                if(refreshDevice()) {
                    device.setConnected(true);
                    device.update();
                }
            }
        }
    }

    public void disconnect() {
        // Uses the gatt field stored by connect; it is null only when that link could not start.
        if(bluetoothDevice.getBondState() != 1 && gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }


    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The row is reloaded before every change so update() writes over the current row, not
            // the snapshot taken at construction. A link whose row is gone is left untouched for
            // AbstractBluetoothReceiver's disconnectStaleDevices to drop. A dropped link is closed;
            // the next scan that finds the device opens a new one.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) gatt.close();
            if (!refreshDevice()) return;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(logTag, "Connected to GATT server.");
                device.setConnected(true);
                device.setLocalStatus("Normal");
                device.setStatus("Normal");
                connections.add(BluetoothDeviceConnection.this);
                device.update();
                BluetoothDeviceConnection.this.gatt = gatt;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(logTag, "Disconnected from GATT server.");

                device.setConnected(false);
                device.setLocalStatus("Normal");
                device.setStatus("Normal");
                device.update();
                // Calls the hook directly rather than through onReceive, so the subclass's
                // foreground check in onReceive does not apply.
                receiver.deviceActionAclDisconnected(context, device);
                connections.remove(BluetoothDeviceConnection.this);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w(logTag, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(logTag, "GATT SUCCESS.");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            Log.i(logTag, "GATT characteristic " + characteristic);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Triggered by readRemoteRssi during discovery finish. Updates the stored distance and
            // reports the device as found.
            super.onReadRemoteRssi(gatt, rssi, status);

            if (!refreshDevice()) return;
            device.setFeetByRssi(rssi);
            device.setConnected(true);
            device.setLocalStatus("Normal");
            device.update();
            receiver.deviceActionFound(context, bluetoothDevice, device);
            Log.i(logTag, "device " + device.getDeviceName() + " RSSI " +  rssi  + " feet " + device.getFeet());
        }
    };

    public void readRemoteRssi() {
        if(gatt!=null) {
            boolean requested = gatt.readRemoteRssi();
            Log.i(logTag, "Read remote Rssi " + requested);
        }
    }

    /**
     * Replaces the cached row with the current row that has the same deviceId. When that row is
     * gone, the cached one stays and false is returned.
     */
    private boolean refreshDevice() {
        Device current = SQLite.select()
                    .from(Device.class)
                    .where(DeviceProperties.deviceId.eq(device.getDeviceId()))
                .querySingle();
        if (current != null) device = current;
        return current != null;
    }

}
