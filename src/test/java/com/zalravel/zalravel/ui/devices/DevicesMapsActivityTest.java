/*
 * Checks the map screen opened for one stored device through its "DeviceId" extra. It must draw a
 * marker at the stored last position, an accuracy circle around it, and an info window with the
 * elapsed time and two location descriptions. The device is first owned on the server and stored
 * through the app's own fetch, so the map reads a real row.
 */
package com.zalravel.zalravel.ui.devices;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.barracuda.app.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DevicesMapsActivityTest extends DeviceTestBase {

    @Test
    public void marksStoredPositionWithAccuracyCircleAndInfoWindow() throws Exception {
        own(10003);
        store(10003);
        // The device id is passed as a long extra.
        DevicesMapsActivity maps = Robolectric.buildActivity(DevicesMapsActivity.class,
                new Intent(context, DevicesMapsActivity.class).putExtra("DeviceId", 10003L)).setup().get();
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);

        Marker marker = map[0].markers.get(0);
        assertEquals(39.4699, marker.options.position.latitude, 1e-9);
        assertEquals(-0.3763, marker.options.position.longitude, 1e-9);
        CircleOptions circle = map[0].circles.get(0);
        assertEquals(-0.3763, circle.center.longitude, 1e-9);
        // The circle radius is in metres, as the Maps API defines it, and is expected to equal the
        // stored accuracy of 120.
        assertEquals(120.0, circle.radius, 1e-9);

        View info = map[0].infoWindowAdapter.getInfoContents(marker);
        // Only the "ago" suffix is checked, because the elapsed text depends on when the test
        // runs.
        assertTrue(((TextView) info.findViewById(R.id.tvLastPositionUpdate)).getText().toString().endsWith("ago"));
        assertEquals("Valencia", ((TextView) info.findViewById(R.id.tvLastLocationGeneralDescription)).getText().toString());
        assertEquals("Plaza del Ayuntamiento", ((TextView) info.findViewById(R.id.tvLastLocationSpecificDescription)).getText().toString());
    }
}
