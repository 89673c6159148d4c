package com.zalravel.zalravel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;

import com.google.gson.JsonObject;
import com.zalravel.zalravel.model.Device;

import org.junit.After;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tests whose fresh signed-in user owns seed devices; each device is given back as it was after the test. */
public abstract class DeviceTest extends AppTest {
    private final Map<JsonObject, JsonObject> saved = new HashMap<>();
    protected String email;

    protected JsonObject own(long id) throws Exception {
        if (email == null) email = signInNewUser();
        JsonObject d = server.device(id);
        saved.put(d, d.deepCopy());
        d.add("CustomerId", server.account(email).get("CustomerId"));
        d.addProperty("TracesExpirationDate", "2030-01-01T00:00:00Z");
        return d;
    }

    /** The device as stored on the phone. */
    protected static Device store(long id, String bluetoothId) {
        Device d = new Device();
        d.setDeviceId(id);
        d.setDeviceName("Tag " + id);
        d.setStatus("Normal");
        d.setLocalStatus("Normal");
        d.setBluetoothID(bluetoothId);
        d.save();
        return d;
    }

    /** The one posted notification's channel, checking what Android 8 and 12 need to show it. */
    protected NotificationChannel postedChannel(String text) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        assertNotNull(n.getChannelId());
        return nm.getNotificationChannel(n.getChannelId());
    }

    @After
    public void giveBack() {
        for (Map.Entry<JsonObject, JsonObject> e : saved.entrySet()) {
            for (String key : new ArrayList<>(e.getKey().keySet())) e.getKey().remove(key);
            for (Map.Entry<String, com.google.gson.JsonElement> p : e.getValue().entrySet()) e.getKey().add(p.getKey(), p.getValue());
        }
    }
}
