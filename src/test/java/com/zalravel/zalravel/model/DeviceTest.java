/*
 * Pins down the Device rules other code reads. These are status aliases, whether a trace may
 * start, when a connected device sends its own position, and when an unconnected one asks for it.
 * They also cover the feet band from a Bluetooth RSSI, the battery icon from a charge string, and
 * which icon URLs count as default. Times are set relative to now through minutesAgo, so each
 * minute threshold is tried on both sides.
 */
package com.zalravel.zalravel.model;

import com.barracuda.app.R;
import com.zalravel.zalravel.AppTest;
import com.zalravel.zalravel.preferences.RemotePreferences;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of a device's status, position age, range, battery, icon and plan. */
public class DeviceTest extends AppTest {

    private static Date minutesAgo(int minutes) {
        // Minutes are widened to long before multiplying. A negative count gives a future time,
        // used below for a plan that has not yet expired.
        return new Date(System.currentTimeMillis() - minutes * 60000L);
    }

    @Test
    public void sentReadsAsSendAndOnlyDisabledOrNonActivatedCannotTrace() {
        Device d = new Device();
        d.setStatus("Sent");
        d.setLocalStatus("Sent");
        // "Sent" is read back as "Send" from both the status and the local status.
        assertEquals("Send", d.getStatus());
        assertEquals("Send", d.getLocalStatus());
        assertTrue(d.canStatusDoTraces());
        d.setLocalStatus(null);
        assertNull(d.getLocalStatus());
        // Marking a position as requested records when.
        assertNull(d.getLastPositionRequest());
        d.setLocalStatus("Send");
        assertNotNull(d.getLastPositionRequest());
        d.setStatus("Unreachable");
        // Of the statuses tried, only Disabled and NonActivated block traces; Sent and Unreachable
        // allow them.
        assertTrue(d.canStatusDoTraces());
        d.setStatus("Disabled");
        assertFalse(d.canStatusDoTraces());
        d.setStatus("NonActivated");
        assertFalse(d.canStatusDoTraces());
    }

    @Test
    public void positionIsSentAfterThreeMinutesForAConnectedNormalDevice() {
        Device d = new Device();
        d.setStatus("Normal");
        d.setLocalStatus("Normal");
        d.setConnected(true);
        // With no lastPositionUpdate at all, a connected normal device sends at once.
        assertTrue(d.positionIsSent());
        // Exactly three minutes old gives false and four gives true, so the age must be strictly
        // over three minutes.
        d.setLastPositionUpdate(minutesAgo(3));
        assertFalse(d.positionIsSent());
        d.setLastPositionUpdate(minutesAgo(4));
        assertTrue(d.positionIsSent());
        d.setConnected(false);
        assertFalse(d.positionIsSent());
        d.setConnected(true);
        // A device whose local status is "Send", or whose status is Disabled, does not send even
        // when connected and stale.
        d.setLocalStatus("Send");
        assertFalse(d.positionIsSent());
        d.setLocalStatus("Normal");
        d.setStatus("Disabled");
        assertFalse(d.positionIsSent());
    }

    @Test
    public void positionIsRequestedAfterFiveMinutesForAnUnconnectedNormalDeviceInService() {
        Device d = new Device();
        d.setStatus("Normal");
        // The request rule is strictly over five minutes: an age of 5 gives false, 6 gives true.
        d.setLastPositionUpdate(minutesAgo(5));
        assertFalse(d.isRequestedPosition());
        d.setLastPositionUpdate(minutesAgo(6));
        assertTrue(d.isRequestedPosition());
        d.setConnected(true);
        assertFalse(d.isRequestedPosition());
        // Connected null counts as not connected, since the request is allowed again below while
        // it stays null.
        d.setConnected(null);
        d.setStatus("Unreachable");
        assertFalse(d.isRequestedPosition());
        d.setStatus("Normal");
        // A traces plan that ended a minute ago blocks the request; one ending in an hour allows
        // it.
        d.setTracesExpirationDate(minutesAgo(1));
        assertTrue(d.isServiceExipred());
        assertFalse(d.isRequestedPosition());
        d.setTracesExpirationDate(minutesAgo(-60));
        assertFalse(d.isServiceExipred());
        assertTrue(d.isRequestedPosition());
    }

    @Test
    public void feetFollowTheRssiBands() {
        Device d = new Device();
        // The pairs pin each band edge: -91 gives 50 feet, -90 through -76 give 10, and -75 and
        // above give 3, including positive values.
        int[] rssi = {-91, -90, -76, -75, 9, 10};
        int[] feet = {50, 10, 10, 3, 3, 3};
        for (int i = 0; i < rssi.length; i++) {
            d.setFeetByRssi(rssi[i]);
            assertEquals("rssi " + rssi[i], feet[i], d.getFeet());
        }
    }

    @Test
    public void batteryIconFollowsTheChargeBands() {
        Device d = new Device();
        // With no battery text the charge is null and the unknown icon is chosen.
        assertNull(d.getCharge());
        assertEquals(R.mipmap.ic_batt_unk_24dp, d.getIdIconBattery());
        // Percent signs with or without a space, or none at all, parse alike. The bands are 100,
        // then 80–99, 60–79, 40–59, 10–39, and below 10.
        String[] battery = {"100 %", "99 %", "80%", "79", "60", "59", "40", "39", "10", "9", "0"};
        int[] icon = {R.mipmap.ic_batt100_24dp, R.mipmap.ic_batt80_24dp, R.mipmap.ic_batt80_24dp,
                R.mipmap.ic_batt60_24dp, R.mipmap.ic_batt60_24dp, R.mipmap.ic_batt40_24dp, R.mipmap.ic_batt40_24dp,
                R.mipmap.ic_batt10_24dp, R.mipmap.ic_batt10_24dp, R.mipmap.ic_batt0_24dp, R.mipmap.ic_batt0_24dp};
        for (int i = 0; i < battery.length; i++) {
            d.setBattery(battery[i]);
            assertEquals(battery[i], icon[i], d.getIdIconBattery());
        }
        d.setBattery("85 %");
        // The charge is the leading integer of the text, so "85 %" gives 85.
        assertEquals(85, (int) d.getCharge());
    }

    @Test
    public void defaultIconsAreThoseUnderTheImagesFolderOrOnAnotherHost() {
        // With these settings, a URL on the resource host is default only under the images folder
        // and without a space in it. A URL on any other host counts as default. A relative path,
        // blank text, or a device with no icon URL does not.
        RemotePreferences.setResourceUrl(context, "https://res.zalravel.example/");
        RemotePreferences.setImagesFolder(context, "images/devices/");
        assertTrue(Device.isDefaultIcon(context, "https://res.zalravel.example/images/devices/bike.png"));
        assertFalse(Device.isDefaultIcon(context, "https://res.zalravel.example/uploads/device-1.jpg"));
        assertFalse(Device.isDefaultIcon(context, "https://res.zalravel.example/images/bike.png"));
        assertTrue(Device.isDefaultIcon(context, "https://cdn.example/uploads/device-1.jpg"));
        assertFalse(Device.isDefaultIcon(context, "images/devices/bike.png"));
        assertFalse(Device.isDefaultIcon(context, " "));
        assertFalse(Device.isDefaultIcon(context, "https://res.zalravel.example/images/devices/my bike.png"));
        assertFalse(new Device().isDefaultIcon(context));
    }
}
