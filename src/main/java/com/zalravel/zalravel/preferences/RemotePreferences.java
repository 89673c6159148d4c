/*
 * Static getters and setters over the private "REMOTE" SharedPreferences file, holding an update
 * flag, a content version, link strings and a set of device icons. Every call reopens the file
 * through the Context passed in. Every setter writes with commit, which saves synchronously before
 * returning, and its boolean result is ignored. String setters turn null into "", and string
 * getters default to "", so these getters return a non-null string for anything written through
 * this class.
 */
package com.zalravel.zalravel.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public final class RemotePreferences {

    /**
     * Each call returns a fresh handle, and each edit() opens its own editor, so separate setters
     * make separate commits with no batching across keys.
     */
    private static SharedPreferences getRemotePreferences(Context context) {
        // PRIVATE Preference only accessible by this app
        return context.getSharedPreferences("REMOTE", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getRemoteEditor(Context context) {
        return getRemotePreferences(context).edit();
    }

    /**
     * Returns false until a setter stores another value.
     */
    public static boolean getUpdateAvailable(Context context) {
        return getRemotePreferences(context).getBoolean("UPDATE_AVAILABLE", false);
    }

    public static void setUpdateAvailable(Context context, boolean updateAvailable) {
        getRemoteEditor(context)
        .putBoolean("UPDATE_AVAILABLE", updateAvailable)
        .commit();
    }

    /**
     * Returns 0 when no version has been saved.
     */
    public static int getContentVersion(Context context) {
        return getRemotePreferences(context).getInt("CONTENT_VERSION", 0);
    }

    public static void setContentVersion(Context context, int version) {
        getRemoteEditor(context)
        .putInt("CONTENT_VERSION", version)
        .commit();
    }

    public static String getStoreLink(Context context) {
        return getRemotePreferences(context).getString("STORE_LINK", "");
    }

    public static void setStoreLink(Context context, String storeLink) {
        // Null is replaced by an empty string before storing, so getStoreLink cannot tell a
        // cleared link from one that was never set.
        if (storeLink == null) {
            storeLink = "";
        }
        getRemoteEditor(context)
        .putString("STORE_LINK", storeLink)
        .commit();
    }

    public static String getResourceUrl(Context context) {
        return getRemotePreferences(context).getString("RESOURCE_URL", "");
    }

    public static void setResourceUrl(Context context, String resourceUrl) {
        if (resourceUrl == null) {
            resourceUrl = "";
        }
        getRemoteEditor(context)
        .putString("RESOURCE_URL", resourceUrl)
        .commit();
    }

    public static String getPrivateUrl(Context context) {
        return getRemotePreferences(context).getString("PRIVATE_URL", "");
    }

    public static void setPrivateUrl(Context context, String privateUrl) {
        if (privateUrl == null) {
            privateUrl = "";
        }
        getRemoteEditor(context)
        .putString("PRIVATE_URL", privateUrl)
        .commit();
    }

    public static String getLegalUrl(Context context) {
        return getRemotePreferences(context).getString("LEGAL_URL", "");
    }

    public static void setLegalUrl(Context context, String legalUrl) {
        if (legalUrl == null) {
            legalUrl = "";
        }
        getRemoteEditor(context)
        .putString("LEGAL_URL", legalUrl)
        .commit();
    }

    public static String getTermsUrl(Context context) {
        return getRemotePreferences(context).getString("TERMS_URL", "");
    }

    public static void setTermsUrl(Context context, String termsUrl) {
        if (termsUrl == null) {
            termsUrl = "";
        }
        getRemoteEditor(context)
        .putString("TERMS_URL", termsUrl)
        .commit();
    }

    /**
     * Stored under "CONTACT_URL" with the same null-to-empty rule as the other URL setters.
     */
    public static void setContactUrl(Context context, String contactUrl) {
        if (contactUrl == null) {
            contactUrl = "";
        }
        getRemoteEditor(context)
        .putString("CONTACT_URL", contactUrl)
        .commit();
    }


    public static String getShopUrl(Context context) {
        return getRemotePreferences(context).getString("SHOP_URL", "");
    }

    public static void setShopUrl(Context context, String shopUrl) {
        if (shopUrl == null) {
            shopUrl = "";
        }
        getRemoteEditor(context)
        .putString("SHOP_URL", shopUrl)
        .commit();
    }

    public static String getFAQUrl(Context context) {
        return getRemotePreferences(context).getString("FAQ_URL", "");
    }

    public static void setFAQUrl(Context context, String faqUrl) {
        if (faqUrl == null) {
            faqUrl = "";
        }
        getRemoteEditor(context)
        .putString("FAQ_URL", faqUrl)
        .commit();
    }

    /**
     * Written under "TEXTS_FOLDER" with the same null-to-empty rule as the URL setters.
     */
    public static void setTextsFolder(Context context, String textsFolder) {
        if (textsFolder == null) {
            textsFolder = "";
        }
        getRemoteEditor(context)
        .putString("TEXTS_FOLDER", textsFolder)
        .commit();
    }


    public static String getImagesFolder(Context context) {
        return getRemotePreferences(context).getString("IMAGES_FOLDER", "");
    }

    public static void setImagesFolder(Context context, String folderUrl) {
        if (folderUrl == null) {
            folderUrl = "";
        }
        getRemoteEditor(context)
        .putString("IMAGES_FOLDER", folderUrl)
        .commit();
    }

    public static Set<String> getDeviceIcons(Context context) {
        // Unlike the string getters, this one defaults to null, so callers must handle a set that
        // was never saved. The returned set belongs to SharedPreferences and should not be
        // modified.
        return getRemotePreferences(context).getStringSet("DEVICE_ICONS", null);
    }

    public static void setDeviceIcons(Context context, Set<String> deviceIcons) {
        // There is no null substitution here; putStringSet treats null as removing the key, after
        // which getDeviceIcons returns null again.
        getRemoteEditor(context)
        .putStringSet("DEVICE_ICONS", deviceIcons)
        .commit();
    }

}
