/*
 * Holds a tracked device as received from the API, with Gson mapping each annotated field to its
 * JSON key, plus client-only state such as connection, local status and a distance in feet.
 * Besides accessors, it derives display choices: a battery icon from the parsed charge, a map icon
 * from the status, and whether an icon url lies under the remote images folder. positionIsSent and
 * isRequestedPosition combine the status, the age of the last position update, the connection and
 * the traces expiry to decide whether a position step applies. setLocalStatus has side effects: it
 * stamps the request time and reports an analytics event.
 */
package com.zalravel.zalravel.model;

import android.content.Context;
import android.util.Log;

import com.barracuda.app.R;
import com.google.gson.annotations.SerializedName;
import com.zalravel.zalravel.ZalraVelApplication;
import com.zalravel.zalravel.preferences.RemotePreferences;
import com.zalravel.zalravel.utils.TimeUtils;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.net.URI;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Maps to API Device
 */
public class Device extends BaseModel implements Serializable {

    /**
     * Each SerializedName gives the JSON key Gson reads and writes for the field, so renaming a
     * Java field keeps parsing intact but changing a key breaks it.
     */
    @SerializedName("DeviceId")
    private long deviceId;

    @SerializedName("CustomerId")
    private long customerId;

    @SerializedName("DeviceName")
    private String deviceName;

    @SerializedName("Status")
    private String status;

    @SerializedName("IconUrl")
    private String iconUrl;

    @SerializedName("ActivationDate")
    private Date activationDate;

    /**
     * Coordinates and accuracy are primitives, so a value missing from the JSON leaves them at 0.
     */
    @SerializedName("LastLatitude")
    private double lastLatitude;

    @SerializedName("LastLongitude")
    private double lastLongitude;

    @SerializedName("LastAccuracy")
    private double lastAccuracy;

    @SerializedName("LastLocationGeneralDescription")
    private String lastLocationGeneralDescription;

    @SerializedName("LastLocationSpecificDescription")
    private String lastLocationSpecificDescription;

    /**
     * getLastPositionUpdate substitutes a fixed old date for null, but positionIsSent and
     * isRequestedPosition read this field directly and treat null as an old position.
     */
    @SerializedName("LastPositionUpdate")
    private Date lastPositionUpdate;

    @SerializedName("Battery")
    private String battery;

    @SerializedName("LastBatteryUpdate")
    private Date lastBatteryUpdate;

    @SerializedName("HasBluetooth")
    private boolean hasBluetooth;

    @SerializedName("BluetoothID")
    private String bluetoothId;

    @SerializedName("AllwaysOn")
    private boolean allwaysOn;

    @SerializedName("HasTraces")
    private boolean hasTraces;

    /**
     * isServiceExipred compares this date with the current date; null means not expired.
     */
    @SerializedName("TracesExpirationDate")
    private Date tracesExpirationDate;

    @SerializedName("FreeUTraces")
    private boolean freeUTraces;

    @SerializedName("FreeUTracesExpirationDate")
    private Date freeUTracesExpirationDate;

    @SerializedName("HasRfOffMode")
    private boolean hasRfOffMode;

    @SerializedName("LastLocationPhotoUrl")
    private String lastLocationPhotoUrl;

    /**
     * Variables for client logic
     */

    private Boolean connected;
    /**
     * Client-side status; positionIsSent requires "Normal", and setting "Send" records the request
     * time.
     */
    private String localStatus;
    private Date lastPositionRequest;
    /**
     * Distance in feet, written by setFeetByRssi from a signal strength or directly by setFeet; it
     * starts at 0.
     */
    private int feet;
    private String lastPositionType;
    private boolean shortRangeAlarmActivated;
    private boolean rangeFeedbackActivated;

    public Date getActivationDate() {
        return activationDate;
    }

    public void setActivationDate(Date activationDate) {
        this.activationDate = activationDate;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * The stored value is unchanged; only the returned text maps "Sent" to "Send", as
     * getLocalStatus does. status must be set first, since equals is called on it.
     */
    public String getStatus() {
        /* "Sent" is returned as "Send" */
        if (status.equals("Sent")) {
            return "Send";
        }
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Any status other than "Disabled" and "NonActivated" counts as able to do traces, unknown
     * values included; status must not be null.
     */
    public boolean canStatusDoTraces() {
        return !status.equals("Disabled") && !status.equals("NonActivated");
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }


    /**
     * Determines if it's the Default icon or its valid Url
     *
     * @param context application context
     * @return True if it's using default icon
     */
    public boolean isDefaultIcon(Context context) {
        return isDefaultIcon(context, iconUrl);
    }

    /**
     * Determines if it's the Default icon or its valid Url
     *
     * @param context  application context
     * @param iconPath Icon Url to test
     * @return False for an empty or invalid url or one without host; true if the url is on
     * another host than the images folder or lies under the images folder
     */
    public static boolean isDefaultIcon(Context context, String iconPath) {
        if (iconPath == null || iconPath.trim().length() == 0) {
            return false;
        }

        URI defaultIconUri;
        URI iconUri;

        try {
            // A malformed iconPath, like a malformed base, gives false.
            iconUri = URI.create(iconPath);
            // The base is the resource url followed by the images folder, both read from
            // RemotePreferences; URI.create throws on bad syntax, and the catch turns that into
            // false.
            String defaultIcon = RemotePreferences.getResourceUrl(context) + RemotePreferences.getImagesFolder(context);
            defaultIconUri = URI.create(defaultIcon);

            if (defaultIconUri == null || iconUri == null) {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }

        // Without a host on either side the answer is false, so relative icon paths never count.
        if (defaultIconUri.getHost() != null && iconUri.getHost() != null) {
            boolean validIcon = true;
            // Differing hosts skip the path check and leave validIcon true.
            if (defaultIconUri.getHost().equals(iconUri.getHost())) {

                // Splitting on "/" yields a leading empty segment: a base path "/images" gives "",
                // "images" and an icon path "/images/a.png" gives "", "images", "a.png", so 3
                // segments meet 2, both match and the result is true, while "/photos/a.png" fails
                // on "photos".
                String[] iconArray = iconUri.getPath().split("/");
                String[] defaultIconArray = defaultIconUri.getPath().split("/");

                if (iconArray.length >= defaultIconArray.length) {
                    for (int i = 0; i < defaultIconArray.length; i++) {

                        // The loop does not stop at the first mismatch; any mismatch leaves
                        // validIcon false.
                        if (!iconArray[i].equals(defaultIconArray[i])) {
                            validIcon = false;
                        }
                    }
                } else {
                    validIcon = false;
                }
            }

            return validIcon;
        } else {
            return false;
        }
    }


    public double getLastLatitude() {
        return lastLatitude;
    }

    public void setLastLatitude(double lastLatitude) {
        this.lastLatitude = lastLatitude;
    }

    public double getLastLongitude() {
        return lastLongitude;
    }

    public void setLastLongitude(double lastLongitude) {
        this.lastLongitude = lastLongitude;
    }

    public double getLastAccuracy() {
        return lastAccuracy;
    }

    public void setLastAccuracy(double lastAccuracy) {
        this.lastAccuracy = lastAccuracy;
    }

    public String getLastLocationGeneralDescription() {
        return lastLocationGeneralDescription;
    }

    public void setLastLocationGeneralDescription(String lastLocationGeneralDescription) {
        this.lastLocationGeneralDescription = lastLocationGeneralDescription;
    }

    public String getLastLocationSpecificDescription() {
        return lastLocationSpecificDescription;
    }

    public void setLastLocationSpecificDescription(String lastLocationSpecificDescription) {
        this.lastLocationSpecificDescription = lastLocationSpecificDescription;
    }

    public Date getLastPositionUpdate() {
        //FIX WHEN lastPositionUpdate is null
        if (lastPositionUpdate != null) {
            return lastPositionUpdate;
        }
        // A missing update reads as 1 February 1900, which is always
        // older than any real update.
        return new GregorianCalendar(1900, Calendar.FEBRUARY, 1).getTime();
    }

    public void setLastPositionUpdate(Date lastPositionUpdate) {
        this.lastPositionUpdate = lastPositionUpdate;
    }


    /**
     * Determines if the status allows traces, the last position update is missing or older than
     * three minutes, the local status is "Normal" and the device is connected
     *
     * @return True if all of these conditions hold
     */
    public boolean positionIsSent() {
        // minutes stays -1 when there is no update, which only shows in the log line.
        long minutes = -1;
        boolean positionIsOld = true;
        boolean result = false;

        if (lastPositionUpdate != null) {
            minutes = TimeUtils.differenceInMinutesOfTheCurrentTimeAndDate(lastPositionUpdate);
            // Only more than 3 minutes counts as old, so an update exactly 3 minutes ago keeps the
            // position fresh and the result false.
            positionIsOld = minutes > 3;
        }

        boolean canDoTraces = canStatusDoTraces();
        // isConnected maps a null field to false, so this is true only when connected was set to
        // true.
        boolean connected = isConnected() != null && isConnected();
        if (canDoTraces && positionIsOld && localStatus != null && localStatus.equals("Normal") && connected) {
            result = true;
        }

        Log.i("POSITION_IS_SENT", result + " Device " + deviceName + " Difference " + minutes + " canStatusDoTraces " + canDoTraces + "  isConnected "
                + connected);
        return result;
    }

    public boolean isRequestedPosition() {
        boolean canProcess = false;
        boolean positionIsOld = true;
        if (lastPositionUpdate != null) {
            long min = TimeUtils.differenceInMinutesOfTheCurrentTimeAndDate(lastPositionUpdate);
            // The window here is 5 minutes inclusive, wider than the 3 of positionIsSent: an
            // update 5 minutes ago blocks the request, 6 minutes allows it.
            if (min <= 5) {
                positionIsOld = false;
            }
        }

        // Unlike positionIsSent, this requires the device not to be connected and compares the API
        // status, not localStatus, with "Normal"; status must not be null.
        boolean localActive = canStatusDoTraces() && positionIsOld && !isConnected() && status.equals("Normal");
        // A traces expiry in the past blocks the request even when every other condition holds.
        boolean isExpirated = isServiceExipred();
        if (localActive && !isExpirated) {
            canProcess = true;
        }

        return canProcess;
    }

    /**
     * Conver RSSI to feet
     *
     * @param rssi received signal strength
     */
    public void setFeetByRssi(int rssi) {
        // Thresholds run from weakest signal upward: -95 gives 50, -80 gives 10, -60 gives 3; a
        // value of 10 or more leaves feet unchanged.
        if (rssi < -90) {
            feet = 50;
        }
        else if (rssi < -75) {
            feet = 10;
        }
        else if (rssi < 10) {
            feet = 3;
        }
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public Date getLastBatteryUpdate() {
        return lastBatteryUpdate;
    }

    public void setLastBatteryUpdate(Date lastBatteryUpdate) {
        this.lastBatteryUpdate = lastBatteryUpdate;
    }

    public boolean isHasBluetooth() {
        return hasBluetooth;
    }

    public void setHasBluetooth(boolean hasBluetooth) {
        this.hasBluetooth = hasBluetooth;
    }

    public String getBluetoothID() {
        // A missing Bluetooth id is returned as an empty string, so callers can compare it without
        // a null check.
        return bluetoothId == null ? "" : bluetoothId;
    }

    public void setBluetoothID(String bluetoothID) {
        this.bluetoothId = bluetoothID;
    }

    public boolean isAllwaysOn() {
        return allwaysOn;
    }

    public void setAllwaysOn(boolean allwaysOn) {
        this.allwaysOn = allwaysOn;
    }

    public boolean isHasTraces() {
        return hasTraces;
    }

    public void setHasTraces(boolean hasTraces) {
        this.hasTraces = hasTraces;
    }

    public Date getTracesExpirationDate() {
        return tracesExpirationDate;
    }

    public void setTracesExpirationDate(Date tracesExpirationDate) {
        this.tracesExpirationDate = tracesExpirationDate;
    }

    public boolean isFreeUTraces() {
        return freeUTraces;
    }

    public void setFreeUTraces(boolean freeUTraces) {
        this.freeUTraces = freeUTraces;
    }

    public Date getFreeUTracesExpirationDate() {
        return freeUTracesExpirationDate;
    }

    public void setFreeUTracesExpirationDate(Date freeUTracesExpirationDate) {
        this.freeUTracesExpirationDate = freeUTracesExpirationDate;
    }

    public boolean isHasRfOffMode() {
        return hasRfOffMode;
    }

    public void setHasRfOffMode(boolean hasRfOffMode) {
        this.hasRfOffMode = hasRfOffMode;
    }

    public String getLastLocationPhotoUrl() {
        return lastLocationPhotoUrl;
    }

    public void setLastLocationPhotoUrl(String lastLocationPhotoUrl) {
        this.lastLocationPhotoUrl = lastLocationPhotoUrl;
    }

    public String getLocalStatus() {
        /* "Sent" is returned as "Send" */
        if (localStatus != null && localStatus.equals("Sent")) {
            return "Send";
        }
        return localStatus;
    }

    public void setLocalStatus(String localStatus) {
        this.localStatus = localStatus;
        // Only the exact text "Send" stamps lastPositionRequest with the current date; "Sent" is
        // stored but stamps nothing.
        if (localStatus != null && localStatus.equals("Send"))
            setLastPositionRequest(TimeUtils.currentDate());

        if (localStatus != null && localStatus.equals("bagOutOfRange")) {
            // Each call with "bagOutOfRange" reports an event through the application singleton,
            // so setting the same value twice reports twice.
            ZalraVelApplication.getInstance().trackEvent("closeRange", "ring", "", 0L);
        }
    }

    public Date getLastPositionRequest() {
        return lastPositionRequest;
    }

    public void setLastPositionRequest(Date lastPositionRequest) {
        this.lastPositionRequest = lastPositionRequest;
    }

    public int getIdIconBattery() {
        // The highest band reached wins: 85 gives the 80 icon, exactly 100 the full icon, 9 the
        // empty icon, and a value above 100 such as 120 falls into the 80 band.
        Integer percent = getCharge();


        if (percent == null) {
            return R.mipmap.ic_batt_unk_24dp;
        } else if (percent == 100) {
            return R.mipmap.ic_batt100_24dp;

        } else if (percent >= 80) {
            return R.mipmap.ic_batt80_24dp;

        } else if (percent >= 60) {
            return R.mipmap.ic_batt60_24dp;

        } else if (percent >= 40) {
            return R.mipmap.ic_batt40_24dp;

        } else if (percent >= 10) {
            return R.mipmap.ic_batt10_24dp;

        } else {
            return R.mipmap.ic_batt0_24dp;
        }
    }

    public Integer getCharge() {
        String batteryStr = getBattery();
        if (batteryStr == null) {
            return null;
        }
        // The percent sign becomes a space and is trimmed, so "85%" turns into "85" and parses to
        // 85; text that is still not a whole number makes parseInt throw NumberFormatException.
        batteryStr = batteryStr.replace('%', ' ').trim();

        return Integer.parseInt(batteryStr);
    }

    public int getMapIcon() {

        // Both "Unreachable" and "Rf_Off" get the antenna-off icon and any other status the plain
        // map point; a null status throws.
        if (status.equals("Unreachable") || status.equals("Rf_Off")) {
            return R.mipmap.ic_antenna_off36dp;
        }
        return R.mipmap.ic_map_point;
    }


    public Boolean isConnected() {
        // Never returns null: an unset connection reads as false.
        return connected == null ? false : connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }

    public int getFeet() {
        return feet;
    }

    public void setFeet(int feet) {
        this.feet = feet;
    }

    public String getLastPositionType() {
        // An unset type reads as an empty string.
        return lastPositionType != null ? lastPositionType : "";
    }

    public void setLastPositionType(String lastPositionType) {
        this.lastPositionType = lastPositionType;
    }

    public boolean isShortRangeAlarmActivated() {
        return shortRangeAlarmActivated;
    }

    public void setShortRangeAlarmActivated(boolean shortRangeAlarmActivated) {
        this.shortRangeAlarmActivated = shortRangeAlarmActivated;
    }

    public boolean isRangeFeedbackActivated() {
        return rangeFeedbackActivated;
    }

    public void setRangeFeedbackActivated(boolean rangeFeedbackActivated) {
        this.rangeFeedbackActivated = rangeFeedbackActivated;
    }

    public boolean isServiceExipred() {
        boolean isExpirated = false;
        // Expired only when an expiry date exists and the current date is strictly after it; a
        // null date means not expired.
        if (getTracesExpirationDate() != null && TimeUtils.currentDate().after(getTracesExpirationDate())) {
            isExpirated = true;
        }
        return isExpirated;
    }


}
