/*
 * Shows one stored device, looked up by the DeviceId extra, and runs its actions. The deviceId
 * field is the key for every database read and API call. The device field holds the last row read,
 * for dialogs and editing. showDevice re-reads the row and redraws, and every path that changes
 * the device ends there: edit results, server refetches, location refreshes and reload calls from
 * other code.
 */
package com.zalravel.zalravel.ui.devices;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.barracuda.app.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.zalravel.zalravel.api.ApiClient;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceProperties;
import com.zalravel.zalravel.ui.BillingActivity;
import com.zalravel.zalravel.ui.LocationRefreshActivity;
import com.zalravel.zalravel.utils.DeviceRepository;
import com.zalravel.zalravel.utils.ImageLoader;
import com.zalravel.zalravel.utils.TimeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one stored device ("DeviceId" extra) with its actions: name and icon, position refresh,
 * turn off, remove, map, store and the range switches.
 */
public class DeviceDetailActivity extends LocationRefreshActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code of the edit screen, checked in onActivityResult.
     */
    private static final int EDIT_DEVICE_REQUEST = 1;
    private long deviceId;
    private Device device;
    private CompoundButton shortRangeAlarm;
    private CompoundButton rangeFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        // When the extra is missing, the id is 0.
        deviceId = getIntent().getLongExtra("DeviceId", 0);
        shortRangeAlarm = (CompoundButton) findViewById(R.id.swShortRangeAlarm);
        rangeFeedback = (CompoundButton) findViewById(R.id.swRangeFeedback);
        // All six buttons share onClick, which switches on the view id.
        int[] buttons = {R.id.btEditDevice, R.id.btRefreshLocation, R.id.btTurnOff, R.id.btRemoveDevice, R.id.btShowMap, R.id.btStore};
        for (int id : buttons)
            findViewById(id).setOnClickListener(this);
        showDevice();
    }

    private Device loadDevice() {
        // querySingle returns null when no device with this id is stored.
        return SQLite.select().from(Device.class).where(DeviceProperties.deviceId.eq(deviceId)).querySingle();
    }

    /**
     * Reads the device again and redraws it on the UI thread; a device no longer stored closes
     * the screen.
     */
    private void showDevice() {
        // The row is read on the calling thread and only the view updates are posted to the UI
        // thread.
        final Device d = loadDevice();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is updated even when the row is gone; the screen then finishes without
                // drawing.
                device = d;
                if (d == null) {
                    finish();
                    return;
                }
                new ImageLoader(DeviceDetailActivity.this, (RoundedImageView) findViewById(R.id.ivIconUrl)).loaderUrl(d.getIconUrl(), R.mipmap.ic_pic_take36dp);
                ((TextView) findViewById(R.id.tvDeviceName)).setText(d.getDeviceName());
                ((TextView) findViewById(R.id.tvDeviceStatus)).setText(getStatusText(d));
                ((TextView) findViewById(R.id.tvLastLocationSpecificDescription)).setText(d.getLastLocationSpecificDescription());
                ((TextView) findViewById(R.id.tvLastLocationGeneralDescription)).setText(d.getLastLocationGeneralDescription());
                ((TextView) findViewById(R.id.tvLastPositionUpdate)).setText(d.isConnected() ? getString(R.string.right_now) : TimeUtils.getTimeAgo(d.getLastPositionUpdate()));
                ((ImageView) findViewById(R.id.ivBattery)).setImageResource(d.getIdIconBattery());
                // With no expiration date the text stays empty, which clears the value from an
                // earlier draw.
                String expiry = "";
                if (d.getTracesExpirationDate() != null)
                    expiry = getString(d.isServiceExipred() ? R.string.plan_expired : R.string.plan_expires_in) + " " + TimeUtils.getTimeAgo(d.getTracesExpirationDate());
                ((TextView) findViewById(R.id.tvServiceExpire)).setText(expiry);
                // The turn-off button appears only for devices that support an RF-off mode.
                findViewById(R.id.btTurnOff).setVisibility(d.isHasRfOffMode() ? View.VISIBLE : View.GONE);
                // The listeners are set after the states, so drawing saves nothing.
                shortRangeAlarm.setOnCheckedChangeListener(null);
                rangeFeedback.setOnCheckedChangeListener(null);
                shortRangeAlarm.setChecked(d.isShortRangeAlarmActivated());
                rangeFeedback.setChecked(d.isRangeFeedbackActivated());
                shortRangeAlarm.setOnCheckedChangeListener(DeviceDetailActivity.this);
                rangeFeedback.setOnCheckedChangeListener(DeviceDetailActivity.this);
            }
        });
    }

    private int getStatusText(Device d) {
        // An expired service, or a status that cannot do traces, takes precedence over the status
        // text. Otherwise "Send" maps to sent, "Rf_Off" and "Unreachable" map to unreachable, and
        // any other status means located by antenna.
        if (!d.canStatusDoTraces() || d.isServiceExipred())
            return R.string.service_expired;
        String status = d.getStatus();
        if (status.equals("Send"))
            return R.string.status_sent;
        if (status.equals("Rf_Off") || status.equals("Unreachable"))
            return R.string.status_currently_unreachable;
        return R.string.status_located_by_antenna;
    }

    /**
     * Fetches the device from the server, stores it and redraws.
     */
    private void fetchDevice() {
        // A failed fetch is ignored, and the stored data stays on screen.
        new ApiClient().getDeviceById(this, deviceId, new Callback<Device>() {
            @Override
            public void onResponse(Call<Device> call, Response<Device> response) {
                if (response.isSuccessful()) {
                    // The server's copy is stored first, so the showDevice call that follows reads
                    // it back from the database.
                    DeviceRepository.updateLocalDevice(getApplicationContext(), response.body());
                    showDevice();
                }
            }

            @Override
            public void onFailure(Call<Device> call, Throwable t) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btEditDevice:
                Intent edit = new Intent(this, AddDeviceStep2Activity.class);
                // The current device object goes to the edit screen. A RESULT_OK from it leads to
                // a redraw in onActivityResult.
                edit.putExtra(Device.class.getSimpleName(), device);
                startActivityForResult(edit, EDIT_DEVICE_REQUEST);
                break;
            case R.id.btRefreshLocation:
                refreshLocationOfDeviceId(deviceId, true);
                break;
            case R.id.btTurnOff:
                turnOff();
                break;
            case R.id.btRemoveDevice:
                // Removal only starts from the OK button of the confirmation. Cancel does nothing.
                showMessage(device.getDeviceName(), getString(R.string.detail_remove_confirm), getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDevice();
                    }
                }, getString(R.string.cancel), null);
                break;
            case R.id.btShowMap:
                startActivity(new Intent(this, DevicesMapsActivity.class).putExtra("DeviceId", deviceId));
                break;
            case R.id.btStore:
                startActivity(new Intent(this, BillingActivity.class).putExtra("DeviceId", deviceId));
                break;
        }
    }

    private void turnOff() {
        new ApiClient().turnOffDevice(this, deviceId, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    showMessage(device.getDeviceName(), getString(R.string.detail_turned_off));
                    // After a successful turn-off the device is fetched again so its new status is
                    // shown.
                    fetchDevice();
                } else {
                    showMessageErrorBody(device.getDeviceName(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                showMessageFailure(device.getDeviceName());
            }
        });
    }

    private void removeDevice() {
        new ApiClient().unassignDevice(this, deviceId, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // The local row is deleted only after the server has unassigned the device,
                    // and then the screen closes.
                    device.delete();
                    finish();
                } else {
                    showMessageErrorBody(device.getDeviceName(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                showMessageFailure(device.getDeviceName());
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The row is read fresh so the toggle changes the latest stored values instead of an older
        // copy, and the field is then pointed at the updated row.
        Device d = loadDevice();
        if (button == shortRangeAlarm)
            d.setShortRangeAlarmActivated(isChecked);
        else
            d.setRangeFeedbackActivated(isChecked);
        d.update();
        device = d;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_DEVICE_REQUEST && resultCode == RESULT_OK)
            showDevice();
    }

    /**
     * Lets other code check whether this screen shows a given device id, and redraw it through
     * reload.
     */
    public boolean isCurrentDevice(long id) {
        return id == deviceId;
    }

    public void reload(long id) {
        if (isCurrentDevice(id))
            showDevice();
    }

    /**
     * Both refresh hooks fetch this screen's device. The id passed to
     * finishRefreshLocationOfDevice is not used, because fetchDevice reads the deviceId field.
     */
    @Override
    protected void refreshDevices() {
        fetchDevice();
    }

    @Override
    protected void finishRefreshLocationOfDevice(long deviceId) {
        fetchDevice();
    }

    @Override
    public String getName() {
        return "device detail";
    }
}
