// Stand-in for Google Play services' Marker: a marker placed on the stand-in map, with the options it was made from.
package com.google.android.gms.maps.model;

public class Marker {
    /**
     * A public field here. The library's Marker offers getters such as getPosition instead.
     */
    public final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
