package com.zalravel.zalravel.model;

import java.util.Date;

/**
 * Column references for Device queries. Each string must match the stored column name exactly,
 * because several of these columns are added by name in the migrations.
 */
public final class DeviceProperties {

    /**
     * A single shared instance of an anonymous subclass with an empty body.
     */
    public static final
    com.raizlabs.android.dbflow.d.a_2.a_3 defaultConverter = new com.raizlabs.android.dbflow.d.a_2.a_3() {
    };

    public static final com.raizlabs.android.dbflow.e.a.a.e deviceId = new com.raizlabs.android.dbflow.e.a.a.e(Device.class, "deviceId");
    public static final com.raizlabs.android.dbflow.e.a.a.e customerId = new com.raizlabs.android.dbflow.e.a.a.e(Device.class, "customerId");
    public static final com.raizlabs.android.dbflow.e.a.a.f<String> deviceName = new com.raizlabs.android.dbflow.e.a.a.f<String>(Device.class, "deviceName");
    public static final com.raizlabs.android.dbflow.e.a.a.f<String> status = new com.raizlabs.android.dbflow.e.a.a.f<String>(Device.class, "status");
    public static final com.raizlabs.android.dbflow.e.a.a.f<String> iconUrl = new com.raizlabs.android.dbflow.e.a.a.f<String>(Device.class, "iconUrl");
    public static final com.raizlabs.android.dbflow.e.a.a.f<Date> activationDate = new com.raizlabs.android.dbflow.e.a.a.f<Date>(Device.class, "activationDate");
    public static final com.raizlabs.android.dbflow.e.a.a.b_2 lastLatitude = new com.raizlabs.android.dbflow.e.a.a.b_2(Device.class, "lastLatitude");
    public static final com.raizlabs.android.dbflow.e.a.a.b_2 lastLongitude = new com.raizlabs.android.dbflow.e.a.a.b_2(Device.class, "lastLongitude");
    public static final com.raizlabs.android.dbflow.e.a.a.b_2 lastAccuracy = new com.raizlabs.android.dbflow.e.a.a.b_2(Device.class, "lastAccuracy");
    public static final com.raizlabs.android.dbflow.e.a.a.f<String> lastLocationGeneralDescription = new com.raizlabs.android.dbflow.e.a.a.f<String>(Device.class, "lastLocationGeneralDescription");
    public static final com.raizlabs.android.dbflow.e.a.a.f<String> lastLocationSpecificDescription = new com.raizlabs.android.dbflow.e.a.a.f<String>(Device.class, "lastLocationSpecificDescription");
    public static final com.raizlabs.android.dbflow.e.a.a.f<Date> lastPositionUpdate = new com.raizlabs.android.dbflow.e.a.a.f<Date>(Device.class, "lastPositionUpdate");
    public static final com.raizlabs.android.dbflow.e.a.a.f<String> battery = new com.raizlabs.android.dbflow.e.a.a.f<String>(Device.class, "battery");
    public static final com.raizlabs.android.dbflow.e.a.a.f<Date> lastBatteryUpdate = new com.raizlabs.android.dbflow.e.a.a.f<Date>(Device.class, "lastBatteryUpdate");
    public static final com.raizlabs.android.dbflow.e.a.a.f<Boolean> hasBluetooth = new com.raizlabs.android.dbflow.e.a.a.f<Boolean>(Device.class, "hasBluetooth");
    /**
     * The column string is "bluetoothID" while the field is bluetoothId. Queries use the string,
     * so renaming the field alone changes no SQL.
     */
    public static final com.raizlabs.android.dbflow.e.a.a.f<String> bluetoothId = new com.raizlabs.android.dbflow.e.a.a.f<String>(Device.class, "bluetoothID");
    /**
     * Keep this spelling identical to the stored column name. Changing only one side breaks
     * queries on this column.
     */
    public static final com.raizlabs.android.dbflow.e.a.a.f<Boolean> allwaysOn = new com.raizlabs.android.dbflow.e.a.a.f<Boolean>(Device.class, "allwaysOn");
    public static final com.raizlabs.android.dbflow.e.a.a.f<Boolean> hasTraces = new com.raizlabs.android.dbflow.e.a.a.f<Boolean>(Device.class, "hasTraces");
    public static final com.raizlabs.android.dbflow.e.a.a.f<Date> tracesExpirationDate = new com.raizlabs.android.dbflow.e.a.a.f<Date>(Device.class, "tracesExpirationDate");
    public static final com.raizlabs.android.dbflow.e.a.a.f<Boolean> freeUTraces = new com.raizlabs.android.dbflow.e.a.a.f<Boolean>(Device.class, "freeUTraces");
    public static final com.raizlabs.android.dbflow.e.a.a.f<Date> freeUTracesExpirationDate = new com.raizlabs.android.dbflow.e.a.a.f<Date>(Device.class, "freeUTracesExpirationDate");
    public static final com.raizlabs.android.dbflow.e.a.a.f<Boolean> hasRfOffMode = new com.raizlabs.android.dbflow.e.a.a.f<Boolean>(Device.class, "hasRfOffMode");
    public static final com.raizlabs.android.dbflow.e.a.a.f<String> lastLocationPhotoUrl = new com.raizlabs.android.dbflow.e.a.a.f<String>(Device.class, "lastLocationPhotoUrl");
    public static final com.raizlabs.android.dbflow.e.a.a.f<String> lastPositionType = new com.raizlabs.android.dbflow.e.a.a.f<String>(Device.class, "lastPositionType");
    /**
     * This column and rangeFeedbackActivated are created as INTEGER by DeviceLocationMigration,
     * and Boolean values are stored in them.
     */
    public static final com.raizlabs.android.dbflow.e.a.a.f<Boolean> shortRangeAlarmActivated = new com.raizlabs.android.dbflow.e.a.a.f<Boolean>(Device.class, "shortRangeAlarmActivated");
    public static final com.raizlabs.android.dbflow.e.a.a.f<Boolean> rangeFeedbackActivated = new com.raizlabs.android.dbflow.e.a.a.f<Boolean>(Device.class, "rangeFeedbackActivated");
    public static final com.raizlabs.android.dbflow.e.a.a.f<String> localStatus = new com.raizlabs.android.dbflow.e.a.a.f<String>(Device.class, "localStatus");
    public static final com.raizlabs.android.dbflow.e.a.a.f<Date> lastPositionRequest = new com.raizlabs.android.dbflow.e.a.a.f<Date>(Device.class, "lastPositionRequest");
    /**
     * isConnected and feet exist only after DeviceFeatureMigration has run. Older databases lack
     * these columns until then.
     */
    public static final com.raizlabs.android.dbflow.e.a.a.f<Boolean> isConnected = new com.raizlabs.android.dbflow.e.a.a.f<Boolean>(Device.class, "isConnected");
    public static final com.raizlabs.android.dbflow.e.a.a.d feet = new com.raizlabs.android.dbflow.e.a.a.d(Device.class, "feet");
}
