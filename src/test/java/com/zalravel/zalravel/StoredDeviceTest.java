/*
 * Gives device tests two helpers: store saves a device row with fixed name and statuses, and
 * postedChannel checks the notification tray. Subclasses call store to set up the phone's data,
 * trigger something, then call postedChannel to check that exactly one notification with the
 * expected text was posted on a channel.
 */
package com.zalravel.zalravel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.zalravel.zalravel.model.Device;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Tests of devices stored on the phone, and of the notifications they give. */
public abstract class StoredDeviceTest extends AppTest {
    /** The device as stored on the phone. */
    protected static Device store(long id, String bluetoothId) {
        // The name is built from the id, so store(10002, ...) gives "Tag 10002", and both statuses
        // start as "Normal".
        Device d = new Device();
        d.setDeviceId(id);
        d.setDeviceName("Tag " + id);
        d.setStatus("Normal");
        d.setLocalStatus("Normal");
        d.setBluetoothID(bluetoothId);
        d.save();
        return d;
    }

    /** The one posted notification's channel, which Android 8 needs to show it. */
    protected NotificationChannel postedChannel(String text) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // Fails on zero or on several notifications, so call it right after the single expected
        // post.
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(n.getChannelId());
        return nm.getNotificationChannel(n.getChannelId());
    }
}
