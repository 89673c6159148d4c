/*
 * Shows one device's last known position on a Google Map. onCreate loads the Device row from the
 * local DBFlow table using the "DeviceId" intent extra, then asks the map fragment for the map
 * asynchronously. onMapReady adds a marker, centres the camera and draws a circle sized by the
 * stored accuracy. It also registers this activity as the info-window adapter, so the marker popup
 * is filled from the same cached device. A device refresh from the parent class closes the screen
 * instead of updating the map.
 */
package com.zalravel.zalravel.ui.devices;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.barracuda.app.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceProperties;
import com.zalravel.zalravel.ui.LocationRefreshActivity;
import com.zalravel.zalravel.utils.TimeUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class DevicesMapsActivity extends LocationRefreshActivity implements GoogleMap.InfoWindowAdapter, OnMapReadyCallback {

    private GoogleMap map;
    private Device device;
    private long deviceId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A missing extra falls back to 0.
        deviceId = getIntent().getLongExtra("DeviceId", 0);
        device = SQLite.select().
                from(Device.class)
                .where(DeviceProperties.deviceId.eq(deviceId))
                .querySingle();

        setTitle(device.getDeviceName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_maps);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Map setup continues in onMapReady once the map is available.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // These are the stored last coordinates, not a live fix.
        double latitude = device.getLastLatitude();
        double longitude = device.getLastLongitude();

        LatLng latLng = new LatLng(latitude, longitude);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_mapicon_36dp);

        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .icon(icon)
                .anchor(0.5f,0.45f);

        map.addMarker(markerOptions);

        float zoom = 16f;
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, zoom);

        map.moveCamera(cu);

        int primaryColor = ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary);
        int primaryColorAlpha = ContextCompat.getColor(getApplicationContext(),R.color.colorPrimaryAlpha);

        CircleOptions circleOptions = new CircleOptions()
                .center(latLng)
                .radius(device.getLastAccuracy())
                .strokeColor(primaryColor)
                .strokeWidth(10f)
                .fillColor(primaryColorAlpha);

        map.addCircle(circleOptions);
        // Maps calls the adapter when the marker's info window opens.
        map.setInfoWindowAdapter(this);
    }



    @Override
    public View getInfoContents(Marker marker) {
        View itemWindow = getLayoutInflater().inflate(R.layout.info_window_map_device, null);

        TextView tvLastUpdate = (TextView) itemWindow.findViewById(R.id.tvLastPositionUpdate);
        TextView tvLastLocationGeneral = (TextView) itemWindow.findViewById(R.id.tvLastLocationGeneralDescription);
        TextView tvLastLocationSpecific = (TextView) itemWindow.findViewById(R.id.tvLastLocationSpecificDescription);

        if (device != null) {
            if (device.isConnected()) {
                tvLastUpdate.setText(getString(R.string.right_now));
            } else {
                tvLastUpdate.setText(TimeUtils.getTimeAgo(device.getLastPositionUpdate()));
            }
            tvLastLocationGeneral.setText(device.getLastLocationGeneralDescription());
            tvLastLocationSpecific.setText(device.getLastLocationSpecificDescription());
        }


        return itemWindow;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes Maps draw its default window frame and take the inner content from
        // getInfoContents.
        return null;
    }

    @Override
    protected void finishRefreshLocationOfDevice(long deviceId) {

    }

    @Override
    protected void refreshDevices() {
        // Sets the inherited devicesRefreshing flag and closes the map rather than refreshing it.
        devicesRefreshing = true;
        finish();
    }

    @Override
    public String getName() {
        return "device map";
    }
}
