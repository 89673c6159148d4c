/*
 * Holds the Android app version data that Gson fills from SettingsResponse's nested androidConfig
 * object: two integer versions and two store links, read through getters only.
 */
package com.zalravel.zalravel.api.model;

import com.google.gson.annotations.SerializedName;

public class AppVersionInfo {

    @SerializedName("contentVersion")
    protected int contentVersion;

    @SerializedName("numberVersion")
    private int numberVersion;

    @SerializedName("storeLink")
    private String storeLink;

    @SerializedName("chineseStoreLink")
    private String chineseStoreLink;

    public int getContentVersion() {
        return contentVersion;
    }

    public int getNumberVersion() {
        return numberVersion;
    }

    public String getStoreLink() {
        return storeLink;
    }

    public String getChineseStoreLink() {
        return chineseStoreLink;
    }
}
