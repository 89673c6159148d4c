/*
 * Asks the server to refresh one device's location and reflects the outcome locally. A successful
 * response marks the stored device row as Send; an unsuccessful one shows the server's message on
 * the current activity and calls the onErrorRefreshLocation hook. Every response and failure ends
 * in finishRefreshLocationOfDevice, which subclasses implement.
 */
package com.zalravel.zalravel.ui;

import com.barracuda.app.R;
import com.zalravel.zalravel.ZalraVelApplication;
import com.zalravel.zalravel.api.ApiClient;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceProperties;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class LocationRefreshActivity extends BaseActivity {

    /**
     * Static, so the flag is shared by every instance of every subclass.
     */
    protected static boolean devicesRefreshing;
    public void refreshLocationOfDeviceId(final long deviceId, boolean userRequest) {
        new ApiClient().refreshLocationDevice(this, deviceId, userRequest, new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (!response.isSuccessful()) {
                    BaseActivity currentActivity = ZalraVelApplication.getCurrentActivity();
                    if (currentActivity != null) {
                        // The dialog goes to the current activity, which may not be this one; with
                        // no current activity only the error hook runs.
                        String title = getString(R.string.refresh_location);
                        currentActivity.showMessage(title, response.message());
                    }
                    onErrorRefreshLocation();
                }else {
                    Device device = SQLite.select().from(Device.class).where(DeviceProperties.deviceId.eq(deviceId)).querySingle();
                    device.setStatus("Send");
                    device.setLocalStatus("Send");
                    device.update();
                }
                finishRefreshLocationOfDevice(deviceId);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // On a network failure the finish hook runs before the error hook, the reverse of
                // the unsuccessful-response path.
                finishRefreshLocationOfDevice(deviceId);
                onErrorRefreshLocation();
            }
        });
    }

    protected abstract void refreshDevices();

    protected abstract void finishRefreshLocationOfDevice(long deviceId);


    /**
     * Does nothing by default; subclasses override it to react to failed refreshes.
     */
    public void onErrorRefreshLocation() {
    }
}
