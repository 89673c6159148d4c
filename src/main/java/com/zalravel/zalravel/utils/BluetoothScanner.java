/*
 * Wraps the system Bluetooth adapter for classic discovery. The constructor registers a
 * ScanReceiver for found, discovery start and finish, ACL disconnect and adapter state broadcasts.
 * startScanDevice hands an optional RSSI floor to that receiver, registers it again if it was
 * disabled, and schedules a delayed discovery. disableDiscovery cancels discovery and unregisters.
 * Each discovery runs through two CountDownTimers: one delays the start, and the other optionally
 * ends the run early through the discovering preference.
 */
package com.zalravel.zalravel.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;

import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.preferences.UserPreferences;

/**
 * Runs classic discovery and keeps a receiver registered from construction, or from a scan started
 * after it was disabled, until disableDiscovery().
 */
public class BluetoothScanner {

    public interface ScanListener{
        void deviceFound(Device device);
        void disconnectedDevice(Device device);
        void connectedDevice(Device device);
        boolean validateDevice(String barDeviceName);
        void deviceFound(String barDeviceName);
        void discoveryStarted();
        void discoveryFinished();
        void bluetoothStateChanged(boolean bluetoothEnabled);
    }
    private ScanReceiver receiver;
    private BluetoothAdapter adapter;
    private Context context;
    private IntentFilter filter;
    /**
     * Tracks registration so startScanDevice registers again only after disableDiscovery has
     * unregistered.
     */
    private boolean registered;
    public BluetoothScanner(Context context, ScanListener listener){
        BluetoothManager bluetoothManager = (BluetoothManager)  context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth, which is why every method here
        // checks adapter first.
        adapter = bluetoothManager.getAdapter();
        this.context = context;
        filter = new IntentFilter();

        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        receiver = new ScanReceiver(listener);

        // Registered here and again by a scan started after disableDiscovery(), so every scanner
        // must later call disableDiscovery() to unregister.
        context.registerReceiver(receiver, filter);
        registered = true;
    }



    public boolean supportBle(){
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean startScanDevice(){
        return  startScanDevice(null);
    }

    public boolean isEnable(){
        return adapter!=null && adapter.isEnabled();
    }

    /**
     * The floor is handed to the receiver before any adapter check. The method returns true
     * whenever an adapter exists, even when Bluetooth is off and no discovery is scheduled, and
     * false only with no adapter.
     */
    public boolean startScanDevice(Integer minFixedRssi){

        receiver.setMinRssiSignal(minFixedRssi);
        if(!registered){
            context.registerReceiver(receiver, filter);
            registered = true;
        }
        if(adapter!=null){

            if(adapter.isEnabled()) {
                startDelayedDiscovery();
            }

            return true;
        }
        return false;
    }


    /**
     * The flag is cleared before unregistering; a second call makes unregisterReceiver throw
     * IllegalArgumentException, which is caught and printed.
     */
    public void disableDiscovery(){

        if(adapter!=null && adapter.isDiscovering()){
            adapter.cancelDiscovery();
        }

        if(receiver!=null){
            registered = false;
            try
            {
                context.unregisterReceiver(receiver);
            }

            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike startScanDevice, this neither registers the receiver again nor changes the RSSI
     * floor.
     */
    public void reScanDevices(){

        if(adapter!=null && adapter.isEnabled()) {
              startDelayedDiscovery();
        }

    }

    /**
     * Cancels any running discovery, waits 6 s, then starts a new one. When the discovering
     * preference is set, the flag is cleared 16 s later and discoveryFinished is called directly,
     * without waiting for the system broadcast.
     */
    private void startDelayedDiscovery() {
        if(adapter!=null) {
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
            // Only onFinish matters; the 1 s ticks are empty. CountDownTimer posts through a
            // Handler on the calling thread, so that thread needs a Looper.
            new CountDownTimer(6000L, 1000) {

                public void onFinish() {
                    // The result of startDiscovery is ignored, so the 16 s timer starts even if
                    // discovery failed to begin.
                    adapter.startDiscovery();
                    if (UserPreferences.getDiscoveringByBluetooth(context)) {
                        new CountDownTimer(16000L, 1000) {

                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                UserPreferences.setDiscoveringByBluetooth(context, false);
                                if (receiver != null) {
                                    receiver.discoveryFinished();
                                }
                            }
                        }.start();
                    }
                }

                public void onTick(long millisUntilFinished) {
                }
            }.start();
        }
    }

}
