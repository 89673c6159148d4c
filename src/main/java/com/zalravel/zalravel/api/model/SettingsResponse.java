/*
 * Gson target for getSettings, holding resource URLs, folder names, the list of device icon
 * entries and an AppVersionInfo parsed from the nested androidConfig object. All fields are
 * exposed through getters only, and any key missing from the reply leaves its field null.
 */
package com.zalravel.zalravel.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SettingsResponse {

    @SerializedName("resourcesUrl")
    protected String resourcesUrl;

    @SerializedName("textsFolder")
    protected String textsFolder;

    @SerializedName("imagesFolder")
    protected String imagesFolder;

    @SerializedName("shopUrl")
    protected String shopUrl;

    @SerializedName("faqUrl")
    protected String faqUrl;

    @SerializedName("privateUrl")
    protected String privateUrl;

    @SerializedName("termsUrl")
    protected String termsUrl;

    @SerializedName("legalUrl")
    protected String legalUrl;

    @SerializedName("contactUrl")
    protected String contactUrl;

    /**
     * The JSON key is devicesIcons while the field is named deviceIcons, and the annotation binds
     * the two, so the key string must keep matching the server even if the field is renamed.
     */
    @SerializedName("devicesIcons")
    protected ArrayList<String> deviceIcons;

    @SerializedName("androidConfig")
    protected AppVersionInfo androidConfig;

    public String getResourcesUrl() {
        return resourcesUrl;
    }

    public String getTextsFolder() {
        return textsFolder;
    }

    public String getImagesFolder() {
        return imagesFolder;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public String getFAQUrl() {
        return faqUrl;
    }

    public String getPrivateUrl() {
        return privateUrl;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public String getLegalUrl() {
        return legalUrl;
    }

    public String getContactUrl() {
        return contactUrl;
    }

    /**
     * Returns the stored list itself, so any change a caller makes is seen by every later reader
     * of this response.
     */
    public ArrayList<String> getDeviceIcons() {
        return deviceIcons;
    }

    public AppVersionInfo getAndroidConfig() {
        return androidConfig;
    }
}
