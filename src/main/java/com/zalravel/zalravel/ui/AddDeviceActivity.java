/*
 * Checks whether a device is already stored locally and, if not, fetches it from the server and
 * opens the second add-device step with it. getDevice drives the flow: existingDevice turns the
 * progress view on and queries the local table, then the server callback either hides progress and
 * starts the step 2 activity or shows an error dialog. The single-argument showMessage overload
 * hides progress before showing its dialog, so every error path also clears the loading state.
 * Subclasses supply deviceId and the request code that step 2 returns with.
 */
package com.zalravel.zalravel.ui;

import android.content.Intent;

import com.barracuda.app.R;
import com.zalravel.zalravel.api.ApiClient;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceProperties;
import com.zalravel.zalravel.ui.devices.AddDeviceStep2Activity;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * base class
 */
public abstract class AddDeviceActivity extends BaseActivity {
    /**
     * Must hold the id to look up before getDevice is called; both the local query and the server
     * request use it.
     */
    protected long deviceId;

    /**
     * Passed to startActivityForResult for step 2, so the subclass can recognise that result in
     * onActivityResult.
     */
    abstract protected int getIdAddDeviceRequestCode();

    /**
     * Leaves progress showing when the device is not stored locally, because getDevice goes on to
     * a server call; on a duplicate, showMessage hides it again.
     */
    protected boolean existingDevice(){
        boolean result = false;
        showProgress(true);
        Device device = SQLite.select().from(Device.class).where(DeviceProperties.deviceId.eq(deviceId)).querySingle();
        result = (device != null);
        if (result) {
            showMessage(getString(R.string.error_existing_device));
        }
        return result;
    }

    protected void getDevice(){
        if (!existingDevice()) {
            new ApiClient().getDeviceById(this, deviceId, new Callback<Device>() {
                @Override
                public void onResponse(Call<Device> call, Response<Device> response) {
                    if (response.isSuccessful()) {

                        Device device = response.body();

                        showProgress(false);
                        startDeviceStep2(device);
                    } else {
                        String message = getString(R.string.an_error_has_ocurred);
                        // 403 means the device belongs to another customer, 404 gets the
                        // add-device error formatted with the app name, and any other code keeps
                        // the generic message.
                        if (response.code() == 403){
                            message = getString(R.string.device_to_different_customer);
                        }
                        else if (response.code() == 404)
                            message = String.format(getString(R.string.add_device_error), getString(R.string.app_name));
                        showMessage(message);
                    }
                }

                @Override
                public void onFailure(Call<Device> call, Throwable t) {
                    String message = getString(R.string.error_connection);
                    showMessage(message);
                }
            });
        }
    }

    protected void startDeviceStep2(Device device){
        Intent step2Intent = new Intent(this, AddDeviceStep2Activity.class);
        // Step 2 must read the device back with the same key, the simple class name of Device.
        step2Intent.putExtra(Device.class.getSimpleName(), device);
        startActivityForResult(step2Intent, getIdAddDeviceRequestCode());
    }

    protected void showMessage(String message){
        showProgress(false);
        showMessage(getString(R.string.add_device), message);
    }

    protected void showMessageFailure(){
        showMessageFailure(getString(R.string.add_device));
    }
}
