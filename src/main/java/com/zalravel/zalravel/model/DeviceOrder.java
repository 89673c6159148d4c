/*
 * Data model linking a device id to an order id and to a code or in-app pack id, readable from
 * JSON through the Gson names. The id field keeps its default of 0 because neither constructor
 * sets it.
 */
package com.zalravel.zalravel.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class DeviceOrder extends BaseModel {

    @com.google.gson.annotations.SerializedName("_id")
    long id;

    public DeviceOrder(long deviceId, String codeOrTracePackInAppId, String orderId) {
        this.codeOrTracePackInAppId = codeOrTracePackInAppId;
        this.deviceId = deviceId;
        this.orderId = orderId;
    }
    /**
     * The no-argument form lets code that creates the object first and fills the fields
     * afterwards, such as Gson, build an instance.
     */
    public DeviceOrder() {
    }

    @com.google.gson.annotations.SerializedName("codeOrTracePackInAppId")
    private String codeOrTracePackInAppId;

    @com.google.gson.annotations.SerializedName("deviceId")
    private long deviceId;

    /**
     * The JSON key is "orderID", spelled differently from the field name.
     */
    @com.google.gson.annotations.SerializedName("orderID")
    private String orderId;

    public String getCodeOrTracePackInAppId() {
        return codeOrTracePackInAppId;
    }

    public void setCodeOrTracePackInAppId(String codeOrTracePackInAppId) {
        this.codeOrTracePackInAppId = codeOrTracePackInAppId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
