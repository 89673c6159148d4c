// Stand-in for Google Play services' MarkerOptions: keeps a marker's position, icon and anchor.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    public LatLng position;
    public BitmapDescriptor icon;
    /**
     * The anchor defaults to 0, 0 here. The library's default is 0.5, 1, the bottom center.
     */
    public float anchorU;
    public float anchorV;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }
}
