/*
 * Keeps device locations current for screens that list devices, through Bluetooth scanning and
 * server-side location refreshes. Scanning and location helpers exist only once fine-location
 * permission is granted, either at creation or in onRequestPermissionsResult. Each resume either
 * starts a BLE scan or falls back to asking the server to refresh each device that requests a
 * position. A device found by the scanner makes the phone's own GPS fix be sent as that device's
 * location, and a successful upload reloads the device list from the server into the local
 * database. Subclasses react through afterUpdateDevices, which runs after each antenna pass while
 * connected and after each device reload.
 */
package com.zalravel.zalravel.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.barracuda.app.R;
import com.zalravel.zalravel.api.ApiClient;
import com.zalravel.zalravel.api.NoTokenException;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceProperties;
import com.zalravel.zalravel.model.DeviceType;
import com.zalravel.zalravel.preferences.UserPreferences;
import com.zalravel.zalravel.utils.BluetoothScanner;
import com.zalravel.zalravel.utils.DeviceRepository;
import com.zalravel.zalravel.utils.LocationTracker;
import com.zalravel.zalravel.utils.LogoutManager;
import com.zalravel.zalravel.utils.NetworkUtils;
import com.zalravel.zalravel.utils.TimeUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class DevicesActivity extends LocationRefreshActivity implements BluetoothScanner.ScanListener {

    /**
     * True from onCreate, onStart and onResume and false after onPause; isVisible combines it with
     * the process state to decide whether discovery restarts.
     */
    protected boolean resumed;
    protected long deviceId;
    protected BluetoothScanner bluetoothHelper;
    protected LocationTracker locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumed = true;
        // Without the permission the helpers stay null and a request is made;
        // onRequestPermissionsResult creates them once it is granted.
        if (checkPermissionLocation()) {
            bluetoothHelper = new BluetoothScanner(this, this);
            locationHelper = new LocationTracker(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Runs on every resume, so returning to the screen restarts scanning or the antenna
        // refresh.
        startScanOrAntennaRefresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GPS use stops while paused; onRestart asks for a location again to resume tracking.
        if (locationHelper != null)
            locationHelper.stopUsingGPS();
        resumed = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (locationHelper != null)
            locationHelper.getLocation();
    }

    @Override
    protected void onDestroy() {
        if (bluetoothHelper != null)
            bluetoothHelper.disableDiscovery();
        super.onDestroy();
    }

    /**
     * Called after each device refresh pass so the subclass can redraw; the network callbacks may
     * still be pending when it runs.
     */
    protected abstract void afterUpdateDevices();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code 2: enabling bluetooth
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // Scanning starts only if the user actually turned Bluetooth on in response to
                // request code 2.
                bluetoothHelper.startScanDevice();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // request code 1: location permission
        if (requestCode == 1) {
            // An empty result array means the request was cancelled, and then nothing is created.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationHelper = new LocationTracker(this);
                bluetoothHelper = new BluetoothScanner(this, this);
                startScanOrAntennaRefresh();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * No helper or no BLE support falls back to the antenna refresh; BLE that is switched off also
     * falls back and shows the blue snackbar; only enabled BLE starts a scan.
     */
    private void startScanOrAntennaRefresh(){
        if (bluetoothHelper != null) {
            if (!bluetoothHelper.supportBle()){
                refreshLocationWithAntenna();
                return;
            }
            if (bluetoothHelper.isEnable()) {
                bluetoothHelper.startScanDevice();
            } else {
                refreshLocationWithAntenna();
                showMessageNoBluetooth();
            }
            return;
        }
        refreshLocationWithAntenna();
    }

    protected boolean checkPermissionLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // A request is made again after a refusal; until it is granted the helpers stay
                // null. Code 1 matches onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void deviceFound(String bluetoothId) {

    }

    @Override
    public void discoveryStarted() {

    }

    @Override
    public void connectedDevice(Device device) {

    }

    @Override
    public void disconnectedDevice(Device device) {

    }

    /**
     * Rejects every Bluetooth id unless a subclass overrides it.
     */
    @Override
    public boolean validateDevice(String bluetoothId) {
        return false;
    }

    @Override
    protected void finishRefreshLocationOfDevice(long deviceId) {

    }

    @Override
    public void deviceFound(Device device) {
        // Forwards each found device to the synchronized location update.
        updateDeviceLocation(device);
    }

    @Override
    public void discoveryFinished() {
        // After each discovery the antenna refresh runs as well, and a new scan starts only while
        // the screen is resumed and the app is in the foreground, so scanning loops only while
        // visible.
        UserPreferences.setDiscoveringByBluetooth(this, false);
        refreshLocationWithAntenna();
        if (isVisible())
            bluetoothHelper.reScanDevices();
    }

    @Override
    public void bluetoothStateChanged(boolean isEnable) {
        if (isEnable){
            // The discovering flag is set again whenever Bluetooth is switched back on.
            UserPreferences.setDiscoveringByBluetooth(this, true);
            startScanOrAntennaRefresh();
        }
        else
            refreshLocationWithAntenna();
    }

    /**
     * Synchronized on the activity so scanner callbacks for several devices do not interleave
     * their database updates. When device.positionIsSent() holds, the local row gets the current
     * time as its last position update before the upload.
     */
    private synchronized void updateDeviceLocation(Device device){
        if (device.positionIsSent()) {
            Log.i("Status", "Update location 3 min "+device.getDeviceName());
            Device deviceLocal = getDevice(device.getDeviceId());
            deviceLocal.setLastPositionUpdate(TimeUtils.currentDate());
            deviceLocal.update();
            sendBluetoothLocation(deviceLocal);
        }
    }
    private void sendBluetoothLocation(Device device){
        // Returns quietly when there is no location helper or no current fix, so nothing is sent
        // and the list is not reloaded.
        if (locationHelper == null) return;
        Location loc = locationHelper.getLocation();
        if (loc == null) return;
        final double lat = loc.getLatitude();
        final double lng = loc.getLongitude();
        final double acc = loc.getAccuracy();

        // The id and coordinates are captured as finals so the callback stores exactly the values
        // that were sent.
        final long id = device.getDeviceId();
        new ApiClient().updateBluetoothLocation(this, device.getDeviceId(), lat,lng,acc, new
                Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // On success the local row records the sent coordinates, Normal status and the
                // Bluetooth position type, then the whole list is reloaded from the server;
                // failures and unsuccessful responses are ignored.
                if (response.isSuccessful()) {
                    Device device = getDevice(id);
                    device.setStatus("Normal");
                    device.setLastPositionUpdate(TimeUtils.currentDate());
                    device.setLocalStatus("Normal");
                    device.setLastLatitude(lat);
                    device.setLastLongitude(lng);
                    device.setLastAccuracy(acc);
                    device.setLastPositionType(DeviceType.bluetoothType);
                    device.update();
                    getDevices();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    protected void refreshLocationWithAntenna(){
        if (NetworkUtils.isConnected(this)) {
            // Reads every local device and skips those that do not request a position; each
            // remaining one is marked Send locally and refreshed with userRequest false.
            List<Device> listDevices = SQLite.select().from(Device.class).where().queryList();
            for (final Device device : listDevices) {
                if (!device.isRequestedPosition()) continue;

                Log.i("Status", "Refresh location 5 min " + device.getDeviceName());
                device.setStatus("Send");
                device.setLocalStatus("Send");
                device.update();
                refreshLocationOfDeviceId(device.getDeviceId(), false);
            }
            // Runs once after the loop, before the refresh responses arrive; nothing happens at
            // all while offline.
            afterUpdateDevices();
        }
    }

    /**
     * obtiene todos los dispositivos
     */
    protected void getDevices() {
        // Offline, the subclass still gets afterUpdateDevices so its screen can settle.
        if (hasConnection()) {
            Log.i("Devices_main", "Refresh Devices");
            devicesRefreshing = false;
            new ApiClient().getDevices(this, new Callback<ArrayList<Device>>() {
                @Override
                public void onResponse(Call<ArrayList<Device>> call, Response<ArrayList<Device>> response) {
                    if (response.isSuccessful()) {
                        ArrayList<Device> devices = response.body();
                        // On the first load the local devices are first reconciled through
                        // removeLocalDevice with the server list and then each device is inserted;
                        // later loads update each device in place. The flag is cleared only after
                        // a successful response.
                        boolean isFirstLoad = UserPreferences.getFirstLoad(getApplicationContext());
                        if (isFirstLoad)
                            DeviceRepository.removeLocalDevice(devices);

                        if (devices != null) {
                            for (Device dt : devices) {
                                if (isFirstLoad) {
                                    DeviceRepository.setLocalDevice(getApplicationContext(), dt);
                                } else {
                                    DeviceRepository.updateLocalDevice(getApplicationContext(), dt);
                                }
                            }
                        }
                        if (isFirstLoad)
                            UserPreferences.setFirstLoad(getApplicationContext(), false);
                        afterUpdateDevices();

                    } else {
                        showErrorResponse(response.errorBody());
                        afterUpdateDevices();
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Device>> call, Throwable t) {
                    // Only the exact NoTokenException class triggers a local logout, and in that
                    // case afterUpdateDevices is not called.
                    if (t.getClass() == NoTokenException.class) {
                        LogoutManager logout = new LogoutManager(null);
                        logout.localLogout();
                    } else {
                        String title = getString(R.string.title_activity_main);
                        showMessageFailure(title);
                        afterUpdateDevices();
                    }
                }
            });
        } else {
            afterUpdateDevices();
        }
    }

    public Device getDevice(long deviceId){
        // Returns null when no local row has that id.
        return SQLite.select().from(Device.class).where(DeviceProperties.deviceId.eq(deviceId)).querySingle();
    }

    private void showErrorResponse(ResponseBody response) {
        showProgress(false);
        String title = getString(R.string.title_activity_main);
        showMessageErrorBody(title, response);
    }

    /**
     * Both conditions must hold: this activity is resumed and the app process is in the
     * foreground.
     */
    protected boolean isVisible(){
        boolean result = isAppOnForeground();
        Log.i("isVIsible", "is resumed"+resumed+ " is Foreground"+result);
        return resumed && result;
    }

    protected boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        final String packageName = getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process whose name equals the package name counts, so a separately named
            // process of the app does not.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasBluetooth(){
        // False both when permission never created the scanner and when Bluetooth is off.
        return (bluetoothHelper != null && bluetoothHelper.isEnable());
    }
}
