/*
 * Parses one SKU detail JSON string into final fields once, at construction, and keeps the raw
 * string as well. deviceId is the only mutable field; it stays 0 until setDeviceId ties the row to
 * a device.
 */
package com.zalravel.zalravel.utils.billing;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store details of one product (SKU), read from the billing service's JSON. It is the product row
 * (item type 1) of ExpandableDeviceAdapter, for the device whose id is set.
 */
public class ProductItem implements MultiItemEntity {

    private final String skuType;
    private final String json;
    private final String sku;
    private final String title;
    private final String description;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private long deviceId;

    public ProductItem(String skuType, String json) throws JSONException {
        this.skuType = skuType;
        this.json = json;
        // Only unparseable JSON throws; a missing key gives the optString default for text fields
        // and 0 through optLong.
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        title = o.optString("title");
        description = o.optString("description");
        price = o.optString("price");
        // Micros are millionths of the currency unit, e.g. 1990000 stands for 1.99.
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
    }

    @Override
    public int getItemType() {
        // A constant, so every ProductItem uses the same row layout in the adapter.
        return 1;
    }

    public String getSkuType() {
        return skuType;
    }

    public String getJson() {
        return json;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }
}
