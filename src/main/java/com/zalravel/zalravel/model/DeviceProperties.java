/*
 * Declares typed DBFlow column descriptors for the Device table, one per stored column, so queries
 * and updates can name columns without raw strings. For example, a where clause can test deviceId
 * for equality with a given id. Each descriptor pairs Device.class with a column name that must
 * match the table exactly, including the columns that DeviceLocationMigration and
 * DeviceFeatureMigration add to older tables. The class holds only static final fields and no
 * mutable state.
 */
package com.zalravel.zalravel.model;

import java.util.Date;

public final class DeviceProperties {

    /**
     * An anonymous subclass of DBFlow's BooleanConverter, exposed for code that reads or writes
     * the Boolean columns below, which the migrations create as INTEGER.
     */
    public static final
    com.raizlabs.android.dbflow.converter.BooleanConverter defaultConverter = new com.raizlabs.android.dbflow.converter.BooleanConverter() {
    };

    /**
     * deviceId and customerId are LongProperty, so comparisons on them take primitive longs.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.LongProperty deviceId = new com.raizlabs.android.dbflow.sql.language.property.LongProperty(Device.class, "deviceId");
    public static final com.raizlabs.android.dbflow.sql.language.property.LongProperty customerId = new com.raizlabs.android.dbflow.sql.language.property.LongProperty(Device.class, "customerId");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> deviceName = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(Device.class, "deviceName");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> status = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(Device.class, "status");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> iconUrl = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(Device.class, "iconUrl");
    /**
     * Date columns use the generic Property, so how they are stored depends on the type converter
     * DBFlow applies to Date.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Date> activationDate = new com.raizlabs.android.dbflow.sql.language.property.Property<Date>(Device.class, "activationDate");
    /**
     * The last known fix is kept as three doubles: latitude, longitude and accuracy, the same trio
     * that ApiClient.updateBluetoothLocation sends.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.DoubleProperty lastLatitude = new com.raizlabs.android.dbflow.sql.language.property.DoubleProperty(Device.class, "lastLatitude");
    public static final com.raizlabs.android.dbflow.sql.language.property.DoubleProperty lastLongitude = new com.raizlabs.android.dbflow.sql.language.property.DoubleProperty(Device.class, "lastLongitude");
    public static final com.raizlabs.android.dbflow.sql.language.property.DoubleProperty lastAccuracy = new com.raizlabs.android.dbflow.sql.language.property.DoubleProperty(Device.class, "lastAccuracy");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> lastLocationGeneralDescription = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(Device.class, "lastLocationGeneralDescription");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> lastLocationSpecificDescription = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(Device.class, "lastLocationSpecificDescription");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Date> lastPositionUpdate = new com.raizlabs.android.dbflow.sql.language.property.Property<Date>(Device.class, "lastPositionUpdate");
    /**
     * battery is a String column, so ordering or comparing on it compares text, not numbers.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> battery = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(Device.class, "battery");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Date> lastBatteryUpdate = new com.raizlabs.android.dbflow.sql.language.property.Property<Date>(Device.class, "lastBatteryUpdate");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> hasBluetooth = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>(Device.class, "hasBluetooth");
    /**
     * The field bluetoothId maps to the column bluetoothID; SQLite matches column names
     * case-insensitively, but the string must still match what Device declares.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> bluetoothId = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(Device.class, "bluetoothID");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> allwaysOn = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>(Device.class, "allwaysOn");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> hasTraces = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>(Device.class, "hasTraces");
    /**
     * Each trace flag has its own expiration date column: hasTraces goes with
     * tracesExpirationDate, and freeUTraces with freeUTracesExpirationDate.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Date> tracesExpirationDate = new com.raizlabs.android.dbflow.sql.language.property.Property<Date>(Device.class, "tracesExpirationDate");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> freeUTraces = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>(Device.class, "freeUTraces");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Date> freeUTracesExpirationDate = new com.raizlabs.android.dbflow.sql.language.property.Property<Date>(Device.class, "freeUTracesExpirationDate");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> hasRfOffMode = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>(Device.class, "hasRfOffMode");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> lastLocationPhotoUrl = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(Device.class, "lastLocationPhotoUrl");
    /**
     * lastPositionType, shortRangeAlarmActivated and rangeFeedbackActivated exist in an older
     * table only after DeviceLocationMigration has added them.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> lastPositionType = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(Device.class, "lastPositionType");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> shortRangeAlarmActivated = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>(Device.class, "shortRangeAlarmActivated");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> rangeFeedbackActivated = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>(Device.class, "rangeFeedbackActivated");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> localStatus = new com.raizlabs.android.dbflow.sql.language.property.Property<String>(Device.class, "localStatus");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Date> lastPositionRequest = new com.raizlabs.android.dbflow.sql.language.property.Property<Date>(Device.class, "lastPositionRequest");
    /**
     * isConnected and feet come from DeviceFeatureMigration; feet is the only IntProperty here.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> isConnected = new com.raizlabs.android.dbflow.sql.language.property.Property<Boolean>(Device.class, "isConnected");
    public static final com.raizlabs.android.dbflow.sql.language.property.IntProperty feet = new com.raizlabs.android.dbflow.sql.language.property.IntProperty(Device.class, "feet");
}
