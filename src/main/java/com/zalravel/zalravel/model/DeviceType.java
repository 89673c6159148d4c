/*
 * Holds two public static strings labelling the Bluetooth and Antenna device types.
 */
package com.zalravel.zalravel.model;

public class DeviceType {

    public static String bluetoothType = "Bluetooth";
    public static String antennaType = "Antenna";

}
