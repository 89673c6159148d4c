/*
 * Declares the column properties of the `Buy` table, each bound to DeviceOrder and a column name;
 * BuyAdapter uses their cursor keys to fill content values and idProperty to build the primary-key
 * condition.
 */
package com.zalravel.zalravel.model;

import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Column properties of the `Buy` table.
 */
public final class BuyProperties {

    public static final BooleanConverter converter
        = new BooleanConverter() {};

    /**
     * The column name must match the `_id` column in the adapter's creation query and
     * loadFromCursor.
     */
    public static final LongProperty idProperty
        = new LongProperty(DeviceOrder.class, "_id");

    public static final LongProperty deviceIdProperty
        = new LongProperty(DeviceOrder.class, "deviceId");

    public static final Property<String> codeOrTracePackInAppIdProperty
        = new Property<String>(DeviceOrder.class, "codeOrTracePackInAppId");

    public static final Property<String> orderIdProperty
        = new Property<String>(DeviceOrder.class, "orderId");

}
