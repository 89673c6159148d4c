package com.zalravel.zalravel.ui.devices;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.zalravel.zalravel.AppTest;
import com.zalravel.zalravel.api.ApiClient;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceProperties;
import com.zalravel.zalravel.utils.DeviceRepository;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Base of the device screens' tests: a fresh account owning free devices of the backend, restored afterwards. */
public abstract class DeviceTestBase extends AppTest {
    private final Map<Long, JsonObject> seeds = new HashMap<>();
    protected String email;

    /** Keeps the seed state of a backend device the test changes. */
    protected JsonObject keep(long id) {
        if (!seeds.containsKey(id)) seeds.put(id, server.device(id).deepCopy());
        return server.device(id);
    }

    /** Gives a free device (named, plan running) to a fresh signed-in account on the server. */
    protected JsonObject own(long id) throws Exception {
        if (email == null) email = signInNewUser();
        JsonObject d = keep(id);
        d.add("CustomerId", server.account(email).get("CustomerId"));
        d.addProperty("DeviceName", "Tag " + id);
        d.addProperty("TracesExpirationDate", "2030-01-01T00:00:00Z");
        return d;
    }

    /** Stores the server's device as the app does. */
    protected Device store(long id) throws Exception {
        DeviceRepository.setLocalDevice(context, fetch(id));
        return row(id);
    }

    /** The device as the app's ApiClient reads it from the server. */
    protected Device fetch(long id) throws Exception {
        final Device[] got = new Device[1];
        new ApiClient().getDeviceById(context, id, new Callback<Device>() {
            @Override
            public void onResponse(Call<Device> call, Response<Device> response) {
                got[0] = response.body();
            }

            @Override
            public void onFailure(Call<Device> call, Throwable t) {
            }
        });
        await(() -> got[0] != null);
        return got[0];
    }

    protected static Device row(long id) {
        return SQLite.select().from(Device.class).where(DeviceProperties.deviceId.eq(id)).querySingle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @After
    public void restoreDevices() {
        for (Map.Entry<Long, JsonObject> seed : seeds.entrySet()) {
            JsonObject d = server.device(seed.getKey());
            for (String key : new ArrayList<>(d.keySet())) d.remove(key);
            for (Map.Entry<String, JsonElement> p : seed.getValue().entrySet()) d.add(p.getKey(), p.getValue());
        }
    }
}
