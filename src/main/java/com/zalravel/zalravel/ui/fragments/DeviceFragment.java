/*
 * Shows one tracked device as a card: the Device row is read from the local database by its id,
 * then the name, location text, icons and map photo are filled in, and a status line and status
 * image are picked from the device's local status, the Bluetooth state and connectivity.
 * newInstance puts the device into the arguments. onCreate keeps only its id and builds a
 * StatusDeviceReceiver bound to that id. The receiver is registered in onResume and unregistered
 * in onPause, so its callbacks (changeDevice, discoveryStarted, connectedDevice,
 * disconnectedDevice) arrive only while the fragment is resumed. refreshViews, onResume and taps
 * query the row again by id instead of holding on to a Device.
 */
package com.zalravel.zalravel.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.barracuda.app.R;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceProperties;
import com.zalravel.zalravel.preferences.UserPreferences;
import com.zalravel.zalravel.services.StatusDeviceReceiver;
import com.zalravel.zalravel.ui.MainActivity;
import com.zalravel.zalravel.ui.devices.DeviceDetailActivity;
import com.zalravel.zalravel.utils.ImageLoader;
import com.zalravel.zalravel.utils.NetworkUtils;
import com.zalravel.zalravel.utils.TimeUtils;
import com.zalravel.zalravel.utils.ViewUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.Date;
import java.util.Locale;

public class DeviceFragment extends Fragment implements View.OnClickListener, StatusDeviceReceiver.DeviceStatusListener {

    private TextView deviceName;
    private TextView alertMessage;
    private TextView alertMessageDescription;
    private TextView generalDescription;
    private TextView lastUpdate;
    private TextView normalStatus;
    private TextView descriptionStatus;
    /**
     * Created in onCreate only when arguments exist; its registration is paired across onResume
     * and onPause.
     */
    private StatusDeviceReceiver statusReceiver;

    private ImageView lastLocationPhoto;
    private RoundedImageView deviceIcon;
    private ImageView statusAnimationView;
    private ImageView batteryIcon;

    private View noIcon;

    private boolean purchasesUnsent;
    /**
     * Key for every getDevice query; it stays 0 if the fragment was created without arguments.
     */
    private long deviceId;
    /**
     * The drawable last started in statusAnimationView, kept so that a later startStatusAnimation
     * can stop it before the image is swapped.
     */
    private AnimationDrawable statusAnimation;

    /**
     * Stores the device as a Serializable in the arguments so that onCreate can read it back under
     * the same key when the fragment is re-created.
     */
    public static DeviceFragment newInstance(Device device, boolean purchasesUnsent) {
        DeviceFragment deviceFragment = new DeviceFragment();
        Bundle args = new Bundle();
        args.putSerializable("DEVICE", device);
        args.putBoolean("PURCHASES_UNSENT", purchasesUnsent);
        deviceFragment.setArguments(args);
        return deviceFragment;
    }

    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Device device = (Device) bundle.getSerializable("DEVICE");
            // Only the id is kept from the deserialized device; every later full read goes to the
            // database.
            deviceId = device.getDeviceId();
            statusReceiver = new StatusDeviceReceiver(getActivity(), this, device.getDeviceId());
            purchasesUnsent = bundle.getBoolean("PURCHASES_UNSENT");
        }
    }

    @Override
    public void onResume() {
        // Listens for the "StatusDeviceReceiver" action until onPause, then redraws the status
        // from a fresh row, since it may have changed while paused.
        getActivity().registerReceiver(statusReceiver, new IntentFilter("StatusDeviceReceiver"));
        updateStatus(getDevice());
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(statusReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device, container, false);

        deviceName = (TextView) rootView.findViewById(R.id.tvDeviceName);
        generalDescription = (TextView) rootView.findViewById(R.id.tvLastLocationGeneralDescription);
        lastUpdate = (TextView) rootView.findViewById(R.id.tvLastPositionUpdate);
        lastLocationPhoto = (ImageView) rootView.findViewById(R.id.ivLastLocationPhotoUrl);
        deviceIcon = (RoundedImageView) rootView.findViewById(R.id.ivIconUrl);
        alertMessage = (TextView) rootView.findViewById(R.id.tvDeviceAlertMessage);
        alertMessageDescription = (TextView) rootView.findViewById(R.id.tvDeviceAlertMessageDescription);

        normalStatus = (TextView) rootView.findViewById(R.id.tvNormalStatus);
        descriptionStatus = (TextView) rootView.findViewById(R.id.tvDescriptionStatus);

        statusAnimationView = (ImageView) rootView.findViewById(R.id.ivAnimationStatus);
        batteryIcon = (ImageView) rootView.findViewById(R.id.ivBattery0);
        noIcon = rootView.findViewById(R.id.iv_no_icon);

        // The device icon gets its click listener later, in refreshViews.
        lastLocationPhoto.setOnClickListener(this);
        descriptionStatus.setOnClickListener(this);
        rootView.findViewById(R.id.device_item_card_content).setOnClickListener(this);

        refreshViews();
        return rootView;
    }

    /**
     * Rebuilds the static parts of the card from the stored row and does nothing when the row is
     * gone. It ends with updateStatus, which can override the visibilities set here.
     */
    private void refreshViews() {
        final Device d = getDevice();
        if (d != null) {
            deviceName.setText(d.getDeviceName());
            // Joins the two descriptions as "specific, general", e.g. "Gate 12" and "Airport"
            // become "Gate 12, Airport".
            generalDescription.setText(String.format(Locale.getDefault(), "%1$s, %2$s",
                    d.getLastLocationSpecificDescription(),
                    d.getLastLocationGeneralDescription()));
            lastUpdate.setText(TimeUtils.getTimeAgo(d.getLastPositionUpdate()));
            // When the time text overlaps the status image, the location is cut to one line to
            // free space; otherwise it may use two.
            if(ViewUtils.isViewOverAnother(lastUpdate, statusAnimationView)) {
                generalDescription.setMaxLines(1);
            } else {
                generalDescription.setMaxLines(2);
            }

            ImageLoader imageLoader = new ImageLoader(getContext(), deviceIcon);
            deviceIcon.setOnClickListener(this);
            if (d.isDefaultIcon(getContext())) {
                noIcon.setVisibility(View.VISIBLE);
            } else {
                noIcon.setVisibility(View.GONE);
            }
            imageLoader.loaderUrl(d.getIconUrl(), R.mipmap.ic_pic_take36dp);
            // The icon border is dropped when there is no real picture to frame: either no URL or
            // the default icon.
            if (d.getIconUrl() == null || d.isDefaultIcon(getContext())) {
                deviceIcon.setBorderWidth(0f);
            }

            final Integer charge = d.getCharge();
            // A charge of 3 or less shows the battery warning, e.g. 2 shows it and 4 leaves the
            // view as laid out; a null charge is skipped so unboxing cannot fail.
            if(charge != null && charge <= 3) {
                batteryIcon.setVisibility(View.VISIBLE);
            }
            int mapViewVisibility;
            int messageViewVisibility;
            // A device that cannot produce traces, or whose service has expired, gets the world
            // image and alert text in place of the map; otherwise the last-location photo loads.
            // The map views become INVISIBLE, which keeps their space, while the alert views
            // become GONE, which frees theirs.
            if (!d.canStatusDoTraces() || d.isServiceExipred()) {
                Bitmap noConnectionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_world);
                lastLocationPhoto.setImageBitmap(noConnectionBitmap);
                messageViewVisibility = View.VISIBLE;
                mapViewVisibility = View.INVISIBLE;

                // Inside this branch the condition reduces to a "Disabled" status or an expired
                // service, which shows the expired text and blanks the status line while keeping
                // its color. The only remaining case is an active service that cannot produce
                // traces, which asks the user to try again.
                if (d.getStatus().equals("Disabled") || d.canStatusDoTraces() || d.isServiceExipred()) {
                    alertMessage.setText(getString(R.string.service_expired));
                    alertMessageDescription.setText("");
                    setGeneralStatus(0, 0);
                } else {
                    setGeneralStatus(0, R.string.try_again);
                }
            } else {
                new ImageLoader(getContext(), lastLocationPhoto).loaderUrl(d.getLastLocationPhotoUrl(), R.drawable.ic_world);
                mapViewVisibility = View.VISIBLE;
                messageViewVisibility = View.GONE;
            }
            alertMessage.setVisibility(messageViewVisibility);
            alertMessageDescription.setVisibility(messageViewVisibility);
            generalDescription.setVisibility(mapViewVisibility);
            lastUpdate.setVisibility(mapViewVisibility);
            updateStatus(d);
        }
    }

    /**
     * A local status of "Normal" or "Send" is drawn through handleLocalStatus, and the
     * alert/location visibility is then reapplied. Any other local status, including null, goes
     * through changeDevice, which may show the Bluetooth range. Without a network the map photo is
     * dimmed to half opacity, whichever branch ran.
     */
    private void updateStatus(Device d) {
        if(d != null) {
            String localStatus = d.getLocalStatus();
            if (localStatus != null && (localStatus.equals("Normal") || localStatus.equals("Send"))) {
                handleLocalStatus(d);
                if (!d.canStatusDoTraces() || d.isServiceExipred()) {
                    alertMessage.setVisibility(View.VISIBLE);
                    alertMessageDescription.setVisibility(View.VISIBLE);
                    generalDescription.setVisibility(View.GONE);
                    lastUpdate.setVisibility(View.GONE);
                } else {
                    alertMessage.setVisibility(View.GONE);
                    alertMessageDescription.setVisibility(View.GONE);
                    generalDescription.setVisibility(View.VISIBLE);
                    lastUpdate.setVisibility(View.VISIBLE);
                }
            } else {
                changeDevice(d);
            }

            if (!NetworkUtils.hasConnection(getContext())) {
                lastLocationPhoto.setAlpha(0.5f);
            }
        }

    }

    /**
     * Single-row DBFlow lookup by deviceId. It returns null when no row matches, which
     * refreshViews, updateStatus and openDeviceDetail check for.
     */
    private Device getDevice() {
        return SQLite
                .select()
                .from(Device.class)
                .where(DeviceProperties.deviceId.eq(deviceId))
                .querySingle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK causes a redraw; any other result is ignored.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            refreshViews();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewDevice:
            case R.id.ivLastLocationPhotoUrl:
            case R.id.ivIconUrl:
            case R.id.device_item_card_content:
                openDeviceDetail();
                break;
            case R.id.tvDescriptionStatus:
                // The description is wired for clicks in every state but acts only while it holds
                // the "why unreachable" text set by showUnreachable.
                if(descriptionStatus.getText().equals(getString(R.string.status_why_unreachable))) {
                    getMainActivity().showWhyUnreachableDialog();
                }
                break;
        }
    }

    private void openDeviceDetail() {
        Device d = getDevice();
        // A card whose row has been removed opens nothing.
        if (d == null) return;
        // A device with status "NonActivated" gets an explanatory message instead of the detail
        // screen, which receives the id under "DeviceId".
        if (!d.getStatus().equals("NonActivated")) {
            Intent deviceDetail = new Intent(getActivity(), DeviceDetailActivity.class);
            deviceDetail.putExtra("DeviceId", deviceId);
            startActivity(deviceDetail);
        } else {
            getMainActivity().showMessage(getString(R.string.message_not_activated),
                    getString(R.string.message_description_not_activated));
        }
    }


    /**
     * Stops any running frame animation before the image is replaced, then starts the new drawable
     * if there is one. showFeelRange calls this with 0, which clears the image, so no drawable is
     * there to start.
     */
    private void startStatusAnimation(int resourceId) {
        statusAnimationView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if(statusAnimation != null && statusAnimation.isRunning()) {
            statusAnimation.stop();
        }
        statusAnimationView.setImageResource(resourceId);
        statusAnimation = (AnimationDrawable) statusAnimationView.getDrawable();
        if(statusAnimation != null) {
            statusAnimation.start();
        }
    }

    /**
     * Shows the Bluetooth proximity state with full opacity, black text, "right now" as the time
     * and a blue range message chosen by distance. Only 3, 10 and 50 map to a message; any other
     * value leaves generalStatusRes at 0, so setGeneralStatus blanks the text but still applies
     * blue.
     */
    private void showFeelRange(int feet) {
        lastLocationPhoto.setAlpha(1);
        int generalStatusRes = 0;

        // Clears and stops the previous animation before setStatusImage starts the in-range one.
        startStatusAnimation(0);
        setGreyText(false);
        setDescriptionStatus(0, 0, View.INVISIBLE);
        lastUpdate.setText(getString(R.string.right_now));

        switch (feet) {
            case 3:
                generalStatusRes = R.string.within_feel_range_3ft;
                break;
            case 10:
                generalStatusRes = R.string.within_feel_range_10ft;
                break;
            case 50:
                generalStatusRes = R.string.within_feel_range_50ft;
                break;
        }

        setStatusImage(true, R.drawable.status_bluetooth_in_range);
        setGeneralStatus(R.color.blue500, generalStatusRes);
        Log.i("DeviceFragment", "feel " + feet);
    }

    /**
     * Picks one display in a fixed priority order: no Bluetooth and no connection, then a
     * connected device with Bluetooth on, then Bluetooth discovery, then the status string. For
     * example, a connected "Normal" device with Bluetooth on shows its range, not the antenna
     * state. Devices that cannot produce traces return at once and keep what refreshViews drew.
     */
    private void updateStatusView(String status) {
        Device device = getDevice();
        if (!device.canStatusDoTraces()) {
            return;
        }
        setDescriptionStatus(0, 0, View.INVISIBLE);
        lastLocationPhoto.setAlpha(1);
        if (!getMainActivity().hasBluetooth() && !getMainActivity().hasConnection()) {
            showNoConnectionStatus();
        } else if (getMainActivity().hasBluetooth() && device.isConnected()) {
            showFeelRange(device.getFeet());
        } else if (getMainActivity().hasBluetooth() && UserPreferences.getDiscoveringByBluetooth(getContext())) {
            showSearchingBluetooth();
        } else if (status.equals("Normal")) {
            showRecentStatus(device);
        } else if (status.equals("Send")) {
            // A "Send" status shows the sent state only online; offline it falls back to the age
            // of the last position.
            if (NetworkUtils.hasConnection(getContext())) {
                showSentStatus();
            } else {
                showRecentStatus(device);
            }
        } else if (status.equals("Rf_Off") || status.equals("Unreachable")) {
            showUnreachable();
        } else if (status.equals("bagOutOfRange")) {
            setGreyText(false);
            setStatusImage(false, R.drawable.alarm_animation);
            setGeneralStatus(R.color.red500, R.string.bag_out_of_range);
        }
    }

    /**
     * With no local status stored, the server status is copied into it and saved, so later redraws
     * read it directly. If both are null, nothing is drawn.
     */
    private void handleLocalStatus(Device d) {
        String status = d.getLocalStatus();
        if (status == null) {
            status = d.getStatus();
            if (status != null) {
                d.setLocalStatus(status);
                d.save();
            }
        }
        Log.i("AnimationDevice", "status " + status + " is connect " +d.isConnected());
        if (status != null) {
            updateStatusView(status);
        }
    }

    private void setGreyText(boolean grey) {
        int color;
        if (grey) {
            color = ContextCompat.getColor(getActivity(), R.color.grey);
        } else {
            color = ContextCompat.getColor(getActivity(), R.color.black);
        }
        generalDescription.setTextColor(color);
        lastUpdate.setTextColor(color);
    }

    /**
     * Resource 0 hides the image but keeps its space. Animations fill the view by cropping, while
     * static images fit centered with adjusted bounds.
     */
    private void setStatusImage(boolean isAnimation, @DrawableRes int imageRes) {
        if (imageRes != 0) {
            statusAnimationView.setVisibility(View.VISIBLE);
            if (isAnimation) {
                statusAnimationView.setAdjustViewBounds(false);
                startStatusAnimation(imageRes);
            } else {
                statusAnimationView.setAdjustViewBounds(true);
                statusAnimationView.setImageResource(imageRes);
                statusAnimationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        } else {
            statusAnimationView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Color 0 keeps the current color; message 0 blanks the text.
     */
    private void setGeneralStatus(@ColorRes int colorRes, @StringRes int messageRes) {
        if (colorRes != 0) {
            normalStatus.setTextColor(ContextCompat.getColor(getActivity(), colorRes));
        }
        if (messageRes != 0) {
            normalStatus.setText(messageRes);
        } else {
            normalStatus.setText("");
        }
    }

    /**
     * Unlike setGeneralStatus, message 0 keeps the previous text here; only the visibility is
     * always applied.
     */
    private void setDescriptionStatus(@ColorRes int colorRes, @StringRes int messageRes, int visibility) {
        if (colorRes != 0) {
            descriptionStatus.setTextColor(ContextCompat.getColor(getActivity(), colorRes));
        }
        if (messageRes != 0) {
            descriptionStatus.setText(messageRes);
        }
        descriptionStatus.setVisibility(visibility);

    }

    /**
     * Greys the text, dims the photo and offers the green "why" link; the unreachable animation
     * shows only when Bluetooth is on, otherwise the image is hidden.
     */
    private void showUnreachable() {
        setGreyText(true);
        lastLocationPhoto.setAlpha(0.5f);
        setGeneralStatus(R.color.black, R.string.status_currently_unreachable);
        setDescriptionStatus(R.color.green500, R.string.status_why_unreachable, View.VISIBLE);
        if (!getMainActivity().hasBluetooth()) {
            setStatusImage(false, 0);
        } else {
            setStatusImage(true, R.drawable.status_unreachable_animation);
        }
    }

    private void showRecentStatus(Device d) {
        setGreyText(true);
        Date date = d.getLastPositionUpdate();
        // A position up to 5 minutes old counts as an antenna fix: 3 minutes ago shows the antenna
        // state, 6 minutes ago shows unreachable.
        if (TimeUtils.differenceInMinutesOfTheCurrentTimeAndDate(date) <= 5) {
            showAntennaStatus();
        } else {
            showUnreachable();
        }
    }

    private void showAntennaStatus() {
        setGreyText(false);
        setStatusImage(false, R.drawable.ic_antena_on);
        setGeneralStatus(R.color.green500, R.string.status_located_by_antenna);
        // The "out of Bluetooth range" hint makes sense only when Bluetooth is on; otherwise the
        // description is hidden.
        if (getMainActivity().hasBluetooth())
            setDescriptionStatus(R.color.grey, R.string.status_out_bluetooth_range, View.VISIBLE);
        else {
            setDescriptionStatus(0, 0, View.INVISIBLE);
        }

    }

    private void showSearchingBluetooth() {
        setStatusImage(true, R.drawable.status_unreachable_animation);
        setGeneralStatus(R.color.blue500, R.string.status_searching_bluetooth);
        setDescriptionStatus(0, 0, View.INVISIBLE);
    }

    private void showSentStatus() {
        setGreyText(true);
        setStatusImage(true, R.drawable.searching_location_animation);
        setGeneralStatus(R.color.black, R.string.status_sent);
        // Without Bluetooth the description keeps the hidden state set at the top of
        // updateStatusView.
        if (getMainActivity().hasBluetooth())
            setDescriptionStatus(R.color.grey, R.string.status_out_bluetooth_range, View.VISIBLE);
    }

    /**
     * Hides the image and clears the status text; the green color only matters for text set later.
     */
    private void showNoConnectionStatus() {
        setStatusImage(false, 0);
        setGeneralStatus(R.color.green500, 0);
        setDescriptionStatus(0, 0, View.INVISIBLE);
        lastLocationPhoto.setAlpha(0.5f);
    }

    @Override
    public void changeDevice(Device d) {
        if (d != null && d.getLocalStatus() != null && d.getLocalStatus().equals("Normal")
                && d.isConnected()) {
            showFeelRange(d.getFeet());
        } else {
            handleLocalStatus(d);
        }
    }

    @Override
    public void discoveryStarted() {
        Device d = getDevice();
        if (d != null) {
            String timeAgo = TimeUtils.getTimeAgo(d.getLastPositionUpdate());
            Log.i("DeviceFragment", "Status " + d.getLocalStatus() + " " + d.getLastPositionUpdate() + " " + timeAgo);
            lastUpdate.setText(timeAgo);
            handleLocalStatus(d);
        }
    }

    @Override
    public void connectedDevice(Device d) {
        // Only a device whose local status is "Normal" switches to the range display; any other
        // state stays as drawn.
        if (d != null && d.getLocalStatus() != null && d.getLocalStatus().equals("Normal")) {
            showFeelRange(d.getFeet());
        }
    }

    @Override
    public void disconnectedDevice(Device d) {
        // Saves the new local status before redrawing. With the short-range alarm on and Bluetooth
        // available it becomes "bagOutOfRange", which updateStatusView draws as a red alarm unless
        // an earlier case there applies; otherwise it becomes "Normal".
        if (d.isShortRangeAlarmActivated() && getMainActivity().hasBluetooth()) {
            d.setLocalStatus("bagOutOfRange");
        } else {
            d.setLocalStatus("Normal");
        }
        d.save();

        handleLocalStatus(d);
    }


}
