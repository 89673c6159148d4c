// Stand-in for Google Play services' BitmapDescriptorFactory: makes plain BitmapDescriptors.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    /**
     * No maps initialization is needed here, unlike the library's factory.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
