package com.zalravel.zalravel.model;

import com.raizlabs.android.dbflow.d.a_2.a_3;
import com.raizlabs.android.dbflow.e.a.a.e;
import com.raizlabs.android.dbflow.e.a.a.f;

/**
 * Column properties of the `Buy` table.
 */
public final class BuyProperties {

    public static final a_3 converter
        = new a_3() {};

    /**
     * Column names must match those in the Buy creation query, since they serve as both cursor and
     * content-value keys.
     */
    public static final e idProperty
        = new e(DeviceOrder.class, "_id");

    public static final e deviceIdProperty
        = new e(DeviceOrder.class, "deviceId");

    public static final f<String> codeOrTracePackInAppIdProperty
        = new f<String>(DeviceOrder.class, "codeOrTracePackInAppId");

    public static final f<String> orderIdProperty
        = new f<String>(DeviceOrder.class, "orderId");

}
