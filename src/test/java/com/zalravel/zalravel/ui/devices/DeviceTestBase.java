/*
 * Holds helpers shared by device screen tests. store fetches a device through the app's real
 * ApiClient, saves it with DeviceRepository and reads back the stored row, so tests see exactly
 * what the app persists. The view and dialog helpers read the latest state Robolectric holds and
 * assume that view or dialog exists.
 */
package com.zalravel.zalravel.ui.devices;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.zalravel.zalravel.AppTest;
import com.zalravel.zalravel.api.ApiClient;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceProperties;
import com.zalravel.zalravel.utils.DeviceRepository;

import org.robolectric.shadows.ShadowDialog;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Base of the device screens' tests: the app's own reads of a device, its stored row and its dialogs. */
public abstract class DeviceTestBase extends AppTest {
    /** Stores the server's device as the app does. */
    protected Device store(long id) throws Exception {
        // Returns the stored row rather than the fetched object, so anything DeviceRepository
        // merges while saving is visible to the caller.
        DeviceRepository.setLocalDevice(context, fetch(id));
        return row(id);
    }

    /** The device as the app's ApiClient reads it from the server. */
    protected Device fetch(long id) throws Exception {
        // A one-element array lets the anonymous callback hand its result back to this method.
        final Device[] got = new Device[1];
        new ApiClient().getDeviceById(context, id, new Callback<Device>() {
            @Override
            public void onResponse(Call<Device> call, Response<Device> response) {
                // A null body leaves got[0] null, so the await below keeps waiting.
                got[0] = response.body();
            }

            // Failures are ignored, so the await never sees a value.
            @Override
            public void onFailure(Call<Device> call, Throwable t) {
            }
        });
        await(() -> got[0] != null);
        return got[0];
    }

    protected static Device row(long id) {
        // Returns null when no row has this deviceId.
        return SQLite.select().from(Device.class).where(DeviceProperties.deviceId.eq(id)).querySingle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static AlertDialog dialog() {
        // Null if no dialog has been shown; the cast assumes the latest dialog is a support
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage() {
        // Reads the dialog's standard message view; throws NullPointerException when no dialog was
        // shown.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }
}
