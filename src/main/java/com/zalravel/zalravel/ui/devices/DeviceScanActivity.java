/*
 * Runs the Bluetooth step of adding a tag. On the first resume it checks location permission,
 * starts a BLE scan through BluetoothScanner, and turns scanner callbacks into one of four
 * animated screen states chosen by showScanState. When each state's animation ends,
 * animationFinishRequest runs the next step: the scan-progress state moves to the not-found state,
 * the retry state restarts the scan, and the found state waits for the server lookup. A matching
 * id is looked up in the local DBFlow table and, when no row is found, requested through
 * ApiClient, whose Retrofit callback either passes the device to step 2 or sends the user to
 * manual entry. The callbacks share the scanned device, the scanStarted flag and the scanner.
 */
package com.zalravel.zalravel.ui.devices;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.barracuda.app.R;
import com.zalravel.zalravel.api.ApiClient;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceProperties;
import com.zalravel.zalravel.ui.AddDeviceActivity;
import com.zalravel.zalravel.utils.BluetoothScanner;
import com.zalravel.zalravel.utils.FrameAnimationView;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Finds a tag over Bluetooth whose id contains "ZALRAVEL", looks it up by that id and moves through
 * the animated states in showScanState. When there is no BLE support, no permission, or the scan
 * fails to start, it sends the user to the manual add flow.
 */
public class DeviceScanActivity extends AddDeviceActivity implements
        View.OnClickListener,
        FrameAnimationView.FrameFinishListener,
        BluetoothScanner.ScanListener, Callback<Device> {

    /**
     * Passed to startScanDevice each time startBluetoothScan begins a scan.
     */
    private final static Integer rssiThreshold=-60;

    /**
     * Matched in onRequestPermissionsResult; results for any other request code fall through the
     * switch and do nothing.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_LOCATION = 11;

    private FrameAnimationView btProgressView;
    private FrameAnimationView btIconView;
    private Button addManuallyButton;
    private Button rescanButton;
    private TextView titleView;
    private TextView messageView;

    private boolean scanStarted;
    /**
     * Only onResponse assigns this field; the locals named device in fetchDeviceByBluetoothId and
     * validateDevice shadow it. animationFinishRequest checks it against null.
     */
    private Device device;

    /**
     * Built in onCreate with this activity passed as both constructor arguments; its ScanListener
     * callbacks arrive on the methods further down.
     */
    BluetoothScanner bluetoothHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // loadingView and formView are fields of AddDeviceActivity, not of this class; they are
        // set here from this layout.
        loadingView = findViewById(R.id.pbLoading);
        formView = findViewById(R.id.llForm);

        addManuallyButton = (Button) findViewById(R.id.btAddDeviceManually);
        addManuallyButton.setOnClickListener(this);
        rescanButton = (Button) findViewById(R.id.btRescan);
        rescanButton.setOnClickListener(this);
        btProgressView = (FrameAnimationView) findViewById(R.id.faBtProgress);
        btIconView = (FrameAnimationView) findViewById(R.id.faBtIcon);
        titleView = (TextView) findViewById(R.id.tvTitle);
        messageView = (TextView) findViewById(R.id.tvMessage);

        scanStarted = false;
        device = null;

        // Only the scanner object is created here; the scan itself starts from onResume through
        // checkPermissionAndScan.
        bluetoothHelper = new BluetoothScanner(this, this);

    }

    @Override
    protected void onDestroy() {
        // Turns discovery off as the screen is destroyed; onClick and onActivityResult do the same
        // before leaving for manual entry.
        bluetoothHelper.disableDiscovery();
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after the permission dialog closes and on every return to this
        // screen. The flag makes the scan or permission request happen once per activity instance.
        // It is set before checkPermissionAndScan so that re-entry is blocked even while the dialog
        // is showing.
        if (!scanStarted){
            scanStarted=true;
            checkPermissionAndScan();
        }
    }

    /**
     * Below Android 6.0 (API 23), location permission is granted at install, so the scan starts
     * directly. From 6.0 up there are three cases: if the permission is granted, the scan starts;
     * if it is missing and no rationale is needed, the system dialog opens and its answer comes
     * back in onRequestPermissionsResult; if a rationale is needed because the user denied it
     * before, the user goes to manual entry without being asked again.
     */
    private void checkPermissionAndScan() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startBluetoothScan();
        } else {

            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                startBluetoothScan();
            } else {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_LOCATION);
                } else {

                    openAddDeviceManually();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            // Only one permission is requested, so a single granted entry is the whole success
            // case; a denial goes to manual entry, and so does a cancelled request, whose result
            // array is empty.
            case PERMISSIONS_REQUEST_ACCESS_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startBluetoothScan();

                } else {
                    openAddDeviceManually();
                }
            }

        }
    }


    private void showBluetoothUnsupported() {
        rescanButton.setVisibility(View.GONE);
        btIconView.setVisibility(View.GONE);
        findViewById(R.id.ivNoBluetooth).setVisibility(View.VISIBLE);
        addManuallyButton.setVisibility(View.VISIBLE);

        titleView.setText(R.string.bluetooth_unsupported);
        messageView.setText(R.string.this_device_doesnt_support_bluetooth_low_energy_add_your_device_manually);
    }




    /**
     * Uses the same views as showBluetoothUnsupported but with the Bluetooth-off wording.
     * bluetoothStateChanged calls startBluetoothScan again whenever the scanner reports a change.
     */
    private void showBluetoothOff() {

        rescanButton.setVisibility(View.GONE);
        btIconView.setVisibility(View.GONE);
        findViewById(R.id.ivNoBluetooth).setVisibility(View.VISIBLE);
        addManuallyButton.setVisibility(View.VISIBLE);

        titleView.setText(R.string.bluetooth_off);
        messageView.setText(R.string.bluetooth_off_explained);
    }

    /**
     * Starts the manual flow without finishing this activity; only the manual-add button calls
     * finish afterwards, so the other paths leave this screen on the back stack.
     */
    private void openAddDeviceManually() {
        Intent intent = new Intent(this, AddDeviceStep1Activity.class);
        startActivity(intent);
    }

    /**
     * The checks run in a fixed order, and each failure has its own outcome: no BLE or no scanner
     * shows the unsupported screen, Bluetooth off shows the off screen, and a false return from
     * startScanDevice opens manual entry. A started scan shows state 4; deviceFound switches to
     * state 1 when a tag matches.
     */
    private void startBluetoothScan() {
        // Hidden before the checks, so it stays hidden on every branch below.
        rescanButton.setVisibility(View.GONE);

        if (bluetoothHelper == null || !bluetoothHelper.supportBle()) {

            showBluetoothUnsupported();
            return;
        }

        if (!bluetoothHelper.isEnable()) {
            hideScanViews();
            showBluetoothOff();
            return;
        }

        if (bluetoothHelper.startScanDevice(rssiThreshold)) {
            showScanState(4);
        } else {
            openAddDeviceManually();
        }

    }

    /**
     * Looks in the local table first and sends a server request only when no row exists; a local
     * match ends the method with no request. Because this activity is the Retrofit callback, the
     * answer arrives in onResponse or onFailure.
     */
    private void fetchDeviceByBluetoothId(String bluetoothId) {
        Device device = SQLite.select().
                from(Device.class)
                .where(DeviceProperties.bluetoothId.eq(bluetoothId))
                .querySingle();

        if (device == null) {
            ApiClient apiClient = new ApiClient();
            apiClient.getDeviceByBluetoothID(this, bluetoothId, this);
        }
    }

    @Override
    public void onClick(View view) {
        // The manual button is the only path here that both stops discovery and finishes this
        // screen. Rescan shows state 3, and when that animation ends, startBluetoothScan runs.
        switch (view.getId()) {

            case R.id.btAddDeviceManually:
                bluetoothHelper.disableDiscovery();
                openAddDeviceManually();
                finish();
                break;
            case R.id.btRescan:
                showScanState(3);
                break;

        }
    }


    @Override
    public void onResponse(Call<Device> call, Response<Device> response) {
        // On success the body is used directly. deviceId is inherited from AddDeviceActivity and
        // is set before startDeviceStep2 runs.
        if (response.isSuccessful()) {
            device = response.body();
            deviceId = device.getDeviceId();
            startDeviceStep2(device);
        } else {
            // A 404 means the server has no device for this Bluetooth id; the dialog's OK button
            // leads to manual entry. Any other error code shows the HTTP status message.
            if (response.code() == 404) {
                showMessage(getString(R.string.add_device),
                        getString(R.string.add_device_bluetooth_failed),
                        getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                openAddDeviceManually();
                            }
                        });
            } else {
                showMessage(response.message());
            }
        }
    }

    @Override
    public void onFailure(Call<Device> call, Throwable t) {
        // Retrofit calls this for network errors and for exceptions while building the request or
        // reading the response, not for HTTP error codes.
        showMessageFailure();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for code 12 from getIdAddDeviceRequestCode are handled. RESULT_OK scans
        // again; any other result, including a cancel, stops discovery and opens manual entry.
        if (requestCode == getIdAddDeviceRequestCode()) {
            if (resultCode == RESULT_OK) {
                startBluetoothScan();
            } else {
                bluetoothHelper.disableDiscovery();
                openAddDeviceManually();
            }
        }
    }


    @Override
    public String getName() {
        return "add bluetooth";
    }

    /**
     * Used both by the parent and by onActivityResult, so the two compare the same code.
     */
    @Override
    protected int getIdAddDeviceRequestCode() {
        return 12;
    }

    @Override
    public void connectedDevice(Device device) {
    }

    @Override
    public void disconnectedDevice(Device device) {
    }

    /**
     * This overload is empty; matching is done only by the String-id overload below.
     */
    @Override
    public void deviceFound(Device device) {

    }

    /**
     * The match ignores case and surrounding spaces, so " zalravel-7" matches. Discovery is disabled
     * on the first match and the success animation (state 1) plays while the lookup runs.
     */
    @Override
    public void deviceFound(String bluetoothId) {
        Log.i("DeviceScan", "Bluetooth Id " + bluetoothId + " ZALRAVEL");
        if (bluetoothId.trim().toUpperCase().contains("ZALRAVEL")) {
            // The lookup uses the id as received, not the trimmed, upper-cased form used for the
            // test; " zalravel-7" is queried with its leading space.
            fetchDeviceByBluetoothId(bluetoothId);
            bluetoothHelper.disableDiscovery();

            showScanState(1);
        }
    }

    @Override
    public void discoveryStarted() {
    }

    @Override
    public boolean validateDevice(String bluetoothId) {

        Device device = SQLite.select().
                from(Device.class)
                .where(DeviceProperties.bluetoothId.eq(bluetoothId))
                .querySingle();

        return device != null;
    }


    @Override
    public void discoveryFinished() {
    }

    @Override
    public void bluetoothStateChanged(boolean isEnable) {
        startBluetoothScan();
    }

    /**
     * Stops both animations and hides both buttons and both animation views. Every showScanState
     * call, and the Bluetooth-off path, starts from this blank state, so only the views chosen
     * afterwards are visible.
     */
    private void hideScanViews() {
        btProgressView.stop();
        btProgressView.destroyDrawingCache();
        btIconView.stop();
        rescanButton.setVisibility(View.GONE);
        addManuallyButton.setVisibility(View.GONE);
        btIconView.setVisibility(View.GONE);
        btProgressView.setVisibility(View.GONE);
    }


    /**
     * States 1 to 3 play on btIconView; the third constructor argument equals the state number,
     * the same values animationFinishRequest branches on. The pattern uses String.format, so index
     * 7 in success_%1$04d gives success_0007. Frame counts are 15 for success, 14 for error and 14
     * for again. Any other state number leaves all scan views hidden.
     */
    private void showScanState(int messageState) {
        hideScanViews();
        FrameAnimationView.FrameResourceSource frameResourceSource = null;


        switch (messageState) {
            case 1:
                frameResourceSource = new FrameAnimationView.FrameResourceSource("success_%1$04d", 15, 1, this);
                titleView.setText(R.string.zalravel_found);
                messageView.setText(R.string.this_device_was_successfully_added_to_your_account);
                break;
            case 2:
                frameResourceSource = new FrameAnimationView.FrameResourceSource("error_%1$04d", 14, 2, this);
                titleView.setText(R.string.zalravel_not_found);
                messageView.setText(R.string.please_make_sure_the_device_is_on_and_close);
                break;
            case 3:
                frameResourceSource = new FrameAnimationView.FrameResourceSource("again_%1$04d", 14, 3, this);
                titleView.setText(R.string.trying_to_find_your_zalravel);
                messageView.setText(R.string.turn_on_your_zalravel_and_hold_it_on_the_back_of_this_phone);
                break;
            case 4:
                frameResourceSource = new FrameAnimationView.FrameResourceSource("bt_progress_%1$04d", 72, 4, this, 140);
                btProgressView.setFramesDataSource(frameResourceSource);
                // State 4 plays on btProgressView. Nulling the source keeps the block below from
                // also loading it into btIconView.
                frameResourceSource = null;
                titleView.setText(R.string.trying_to_find_your_zalravel);
                messageView.setText(R.string.turn_on_your_zalravel_and_hold_it_on_the_back_of_this_phone);
                btProgressView.start();
                btProgressView.setVisibility(View.VISIBLE);
                addManuallyButton.setVisibility(View.VISIBLE);
                break;

        }

        if (frameResourceSource != null) {
            btIconView.setVisibility(View.VISIBLE);
            // Clears any earlier background before the new frames are loaded.
            btIconView.setBackground(null);
            btIconView.setFramesDataSource(frameResourceSource);
            btIconView.start();
        }

    }


    @Override
    public void animationFinishRequest(int frameSource) {
        if ((device == null) && frameSource == 1) {
            btIconView.stop();
            btIconView.setBackground(null);
            btIconView.setVisibility(View.GONE);
            showProgress(true);

        } else if (frameSource == 3) {
            startBluetoothScan();
        } else if (frameSource == 2){
            rescanButton.setVisibility(View.VISIBLE);
            addManuallyButton.setVisibility(View.VISIBLE);
        } else if (frameSource == 4){
            showScanState(2);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home finishes the screen, and the item is still passed to the superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
