package com.zalravel.zalravel.services;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalravel.zalravel.ZalraVelApplication;
import com.zalravel.zalravel.api.ApiClient;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceProperties;
import com.zalravel.zalravel.preferences.UserPreferences;
import com.zalravel.zalravel.ui.BaseActivity;
import com.zalravel.zalravel.ui.MainActivity;
import com.zalravel.zalravel.ui.devices.DeviceDetailActivity;
import com.zalravel.zalravel.utils.NetworkUtils;
import com.zalravel.zalravel.utils.DeviceRepository;
import com.zalravel.zalravel.utils.NotificationHelper;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Routes incoming pushes. Messages for a logged-out user, or for a device id with no local row,
 * are dropped. Notification payloads are shown as they are. Data payloads either refresh all
 * devices or go through the location alert handling.
 */
public class ZalraVelMessagingService extends FirebaseMessagingService {
    //CONSTANTS FOR TYPE OF NOTIFICATION
    private static final String PUSH_TYPE_NOTIFICATION_LOCATION = "LOC";
    private static final String PUSH_TYPE_NOTIFICATION_HIDE = "HIDE";

    /**
     * Called when message is received.
     *
     * @param message Object representing the received message.  Use getData() method to retrieve
     *                data in the RemoteMessage object.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (!UserPreferences.isUserLogged(getApplicationContext()))
            return;
        Log.d("ZalraVelMessagingService", "From: " + message.getFrom());

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            Log.d("ZalraVelMessagingService", "Message data payload: " + message.getData());
        }
        //The Device ID is read from the message data; a message without one is dropped
        String deviceIdText = message.getData().get("DeviceId");
        if (deviceIdText == null)
            return;
        final long deviceId = Long.parseLong(deviceIdText);

        //We check if the DeviceId is a valid device in the client
        if (!isKnownDevice(deviceId))
            return;

        // A notification payload takes priority over the data Type. Its body is shown without
        // touching the local devices.
        if (message.getNotification() != null) {
            String text = message.getNotification().getBody();
            Log.d("ZalraVelMessagingService", "Message Notification Body: " + text);
            showNotification(text);
        } else {
            String notificationType = getNotificationType(message);
            if (notificationType != null) {
                Log.i("ZalraVelMessagingService", "Notification Type: " + notificationType);
            }
            // A missing Type is handled like HIDE: all local devices are refreshed silently and no
            // notification is shown.
            if (notificationType == null || notificationType.equals(PUSH_TYPE_NOTIFICATION_HIDE)) {
                refreshLocalDevices();
            } else {
                // Any other non-null Type, including LOC, goes to the alert handler, which decides
                // whether to show anything.
                handleLocationAlert(message, deviceId);
            }
        }
    }

    /**
     * Handle the alert of a data notification; location alerts refresh the device first
     *
     * @param message: push notification message with all the configuration parameters
     * @param deviceId: The device linked to the PN
     */
    private void handleLocationAlert(final RemoteMessage message, final long deviceId) {
        final String alert = message.getData().get("alert");
        // A missing or empty alert means nothing is shown and nothing is refreshed.
        if (!TextUtils.isEmpty(alert)) {
            String type = getNotificationType(message);
            // Type is never null here, because the caller only comes here with a non-null Type
            // other than HIDE. Only LOC fetches the device first; any other type just shows the
            // alert.
            if (type.equals(PUSH_TYPE_NOTIFICATION_LOCATION)) {
                //We send a web service to get the device info according to our local Id
                new ApiClient().getDeviceById(getApplicationContext(), deviceId, new Callback<Device>() {
                    @Override
                    public void onResponse(Call<Device> call, Response<Device> response) {
                        if (!response.isSuccessful()) {
                            showNotification(alert);
                            return;
                        }

                        final Device dev = response.body();
                        //Update the local copy of the device
                        DeviceRepository.updateLocalDevice(getApplicationContext(), dev);

                        // The alert is held back only when the app is in the foreground and the
                        // visible screen can show the change itself. The detail screen of this
                        // same device reloads, and the main screen refreshes its list. Every other
                        // case, including a failed fetch, falls back to the system notification.
                        if (!ZalraVelApplication.isForeground()) {
                            showNotification(alert);
                        } else {
                            final BaseActivity baseActivity = ZalraVelApplication.getCurrentActivity();
                            if (baseActivity == null) {
                                showNotification(alert);
                            } else {
                                if (baseActivity instanceof DeviceDetailActivity) {
                                    final DeviceDetailActivity deviceDetailActivity = (DeviceDetailActivity) baseActivity;
                                    if (deviceDetailActivity.isCurrentDevice(dev.getDeviceId())) {
                                        deviceDetailActivity.reload(dev.getDeviceId());
                                    } else {
                                        showNotification(alert);
                                    }
                                } else if (baseActivity instanceof MainActivity) {
                                    ((MainActivity) baseActivity).refreshDevices();
                                } else {
                                    showNotification(alert);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Device> call, Throwable t) {
                        showNotification(alert);
                    }
                });
            } else {
                showNotification(alert);
            }
        }
    }

    /**
     * Refresh the local devices, and update their status
     */
    private void refreshLocalDevices() {
        //We need to refresh the local list of the devices
        final Context context = getApplicationContext();
        // The refresh runs only on a fast connection. Otherwise the push is dropped and the local
        // devices stay as they were.
        if (NetworkUtils.isConnected(context) && NetworkUtils.isConnectedFast(context)) {
            Log.i("Devices_main", "Refresh Devices");
            new ApiClient().getDevices(context, new Callback<ArrayList<Device>>() {
                @Override
                public void onResponse(Call<ArrayList<Device>> call, Response<ArrayList<Device>> response) {
                    if (!response.isSuccessful())
                        return;
                    final ArrayList<Device> devices = response.body();
                    // Each server device is written through the repository. Its server status is
                    // then copied into the local status and saved again, so after a refresh the
                    // local status matches the server.
                    for (final Device dev : devices) {
                        DeviceRepository.updateLocalDevice(context, dev);
                        dev.setLocalStatus(dev.getStatus());
                        dev.update();
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Device>> call, Throwable t) {

                }
            });
        }
    }

    private void showNotification(String body) {
        NotificationHelper.showNotification(this, body);
    }

    /**
     * The push is processed only if a local row has this server device id.
     */
    private boolean isKnownDevice(long deviceId) {
        final Device dbDevice =
                SQLite.select()
                        .from(Device.class)
                        .where(DeviceProperties.deviceId.eq(deviceId))
                        .querySingle();

        //We want to check if there is a local device with this device ID.
        return dbDevice != null;
    }

    private String getNotificationType(RemoteMessage message) {
        return message.getData().get("Type");
    }
}
