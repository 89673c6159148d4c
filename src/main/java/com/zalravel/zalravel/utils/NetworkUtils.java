/*
 * Reads the active network from ConnectivityManager and answers three questions about it: is there
 * any link at all, is a connection finished, and is it fast judging by its transport type and
 * mobile subtype. Every call queries the service again, so each answer holds only for the moment
 * it is asked.
 */
package com.zalravel.zalravel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Connection state from the platform's connectivity service.
 */
public class NetworkUtils {

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a device with no active network both give null, which every caller
        // reads as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True while a network is connected or connecting.
     */
    public static boolean hasConnection(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isConnected(Context context) {
        // Unlike hasConnection, a network that is still connecting gives false here.
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when connected by Wi-Fi or Ethernet, or by a mobile network of 3G speed or more.
     */
    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        if (info == null || !info.isConnected())
            return false;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return true;
            case ConnectivityManager.TYPE_MOBILE:
                // The mobile subtypes listed below are 2G-class and give false; any other subtype,
                // e.g. NETWORK_TYPE_LTE, falls to default and gives true.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return false;
                    default:
                        return true;
                }
            // Other transport types, e.g. Bluetooth tethering, count as slow.
            default:
                return false;
        }
    }
}
