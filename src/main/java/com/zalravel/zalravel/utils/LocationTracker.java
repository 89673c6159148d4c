/*
 * Gets a device location when constructed by registering itself as a location listener with the
 * system LocationManager and reading the last known fix, GPS first and network only as a fallback.
 * The result is kept in the location field, and the flags record which providers were on at the
 * last getLocation call. The listener callbacks are empty, so later updates never change location;
 * a fresh value needs another getLocation call. Registration stays in place until stopUsingGPS
 * removes it.
 */
package com.zalravel.zalravel.utils;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class LocationTracker extends Service implements LocationListener {

    /**
     * Supplied by the caller and used for permission checks and to obtain the LocationManager.
     */
    private final Context context;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    boolean providerEnabled = false;
    Location location;

    //The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; //10 meters
    //The minimum time between updates in milliseconds
    private static final int MIN_TIME_BW_UPDATES = 1000 * 60 * 2;
    // 2 minutes
    protected LocationManager locationManager;

    public LocationTracker(final Context context) {
        super();
        this.context = context;
        getLocation();
    }

    public Location getLocation() {
        // Continues when either the fine or the coarse permission is granted; with neither it
        // returns null without touching the stored location.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        } else {
            try {
                locationManager = (LocationManager) context
                        .getSystemService(LOCATION_SERVICE);

                // getting GPS status
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                // getting network status
                networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                // at least one location provider is enabled
                if (gpsEnabled || networkEnabled) {
                    // Set once any provider is on; nothing in this class sets it back to false.
                    providerEnabled = true;
                    if (gpsEnabled) {
                        // Registers this object for GPS updates at most every two minutes or 10
                        // metres, then reads the cached GPS fix, which is null if GPS has none
                        // yet.
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }
                    if (networkEnabled) {
                        // Network is used only when no fix exists yet, so when GPS supplied one,
                        // or an earlier call stored one, the network provider is never registered.
                        if (location == null) {
                            locationManager.requestLocationUpdates(
                                    LocationManager.NETWORK_PROVIDER,
                                    MIN_TIME_BW_UPDATES,
                                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                            Log.d("Network", "Network");
                            if (locationManager != null) {
                                location = locationManager
                                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return location;
    }


    /**
     * Stop using GPS listener Calling this function will stop using GPS in your
     * app
     */
    public void stopUsingGPS() {
        // Does nothing when getLocation never obtained a LocationManager; removeUpdates runs only
        // while a location permission is held.
        if (locationManager != null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            } else {
                locationManager.removeUpdates(LocationTracker.this);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }
}
