/*
 * Immutable value holder: the constructor sets all three fields and only getters read them.
 */
package com.zalravel.zalravel.api.model;

/**
 * The device id, name and icon URL sent by ApiClient.assignOrUpdateDevice.
 */
public class DeviceAssignment {

    private long deviceId;

    private String deviceName;

    private String iconUrl;

    /**
     * iconUrl may be null, because AddDeviceStep2Activity passes a device's current icon URL
     * through unchanged.
     */
    public DeviceAssignment(long deviceId, String deviceName, String iconUrl) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.iconUrl = iconUrl;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
