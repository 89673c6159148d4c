/*
 * Drives the push handler and the push-token refresh service directly through Robolectric. It
 * checks what reaches the local database, the home screen and the notification tray. push builds
 * the data map a push carries. Tests edit the server-side device JSON that own returns, so a
 * changed local name shows that a push caused a fresh fetch. Some work finishes after
 * onMessageReceived returns, so results are awaited rather than checked at once.
 */
package com.zalravel.zalravel.services;

import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;

import com.barracuda.app.R;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.zalravel.zalravel.StoredDeviceTest;
import com.zalravel.zalravel.ZalraVelApplication;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceProperties;
import com.zalravel.zalravel.preferences.UserPreferences;
import com.zalravel.zalravel.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Pushes and push token refresh. */
public class MessagingTest extends StoredDeviceTest {

    private void push(long id, String type, String alert, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("DeviceId", String.valueOf(id));
        // The Type and alert keys are left out when null; the notification body goes to
        // RemoteMessage separately.
        if (type != null) data.put("Type", type);
        if (alert != null) data.put("alert", alert);
        Robolectric.setupService(ZalraVelMessagingService.class).onMessageReceived(new RemoteMessage("sender", data, body));
    }

    private int posted() {
        // Counts notifications currently shown, read from Robolectric's shadow of
        // NotificationManager.
        return shadowOf(context.getSystemService(NotificationManager.class)).size();
    }

    private static Device local(long id) {
        return SQLite.select().from(Device.class).where(DeviceProperties.deviceId.eq(id)).querySingle();
    }

    @Test
    public void signedOutOrUnknownDeviceIsIgnoredAndANotificationPayloadIsShown() throws Exception {
        // The first push comes before sign-in and the second names a device not stored on the
        // phone; the count of 0 shows neither posted anything.
        store(10002, "ZALRAVEL-7F3A02");
        push(10002, null, null, "Your bag moved");
        signInNewUser();
        push(10009, null, null, "Your bag moved");
        assertEquals(0, posted());
        push(10002, null, null, "Your bag moved");
        // Signed in with the device stored, a push carrying only a notification body is shown with
        // that text.
        postedChannel("Your bag moved");
        // A push without a device id is dropped.
        Robolectric.setupService(ZalraVelMessagingService.class).onMessageReceived(new RemoteMessage("sender", new HashMap<>(), "Hi"));
        assertEquals(1, posted());
    }

    @Test
    public void hideOrNoTypeRefreshesTheStoredDevices() throws Exception {
        // Gives the shadow ConnectivityManager an active Wi-Fi network before the pushes that lead
        // to a server fetch.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        JsonObject d = own(10002);
        own(10003).addProperty("DeviceName", "Bag");
        d.addProperty("DeviceName", "Keys");
        d.addProperty("Status", "Send");
        store(10002, "ZALRAVEL-7F3A02");
        // A HIDE push for one device reloads all of them: 10002 takes the new name, 10003 appears
        // though never stored, and the server's "Send" lands in the local status.
        push(10002, "HIDE", null, null);
        await(() -> "Keys".equals(local(10002).getDeviceName()) && local(10003) != null);
        assertEquals("Send", local(10002).getLocalStatus());
        d.addProperty("DeviceName", "Wallet");
        // A push with no Type refreshes the same way, and neither push posts a notification.
        push(10002, null, null, null);
        await(() -> "Wallet".equals(local(10002).getDeviceName()));
        assertEquals(0, posted());
    }

    @Test
    public void locationPushFetchesTheDeviceAndRefreshesTheHomeScreenElseNotifies() throws Exception {
        JsonObject d = own(10002);
        JsonObject other = own(10003);
        d.addProperty("DeviceName", "Keys");
        store(10002, "ZALRAVEL-7F3A02");
        // With the app in the background, a LOC push both fetches the device and posts the alert
        // text.
        ZalraVelApplication.setIsForeground(false);
        push(10002, "LOC", "Keys moved", null);
        await(() -> posted() == 1);
        assertEquals("Keys", local(10002).getDeviceName());
        postedChannel("Keys moved");

        // Once MainActivity's pager shows two pages, a second LOC push refreshes the pager
        // instead. Page 1 takes the name "Bag" and no further notification is posted.
        final ViewPager pager = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.viewPager);
        await(() -> pager.getAdapter().getCount() == 2);
        other.addProperty("DeviceName", "Bag");
        push(10002, "LOC", "Keys moved", null);
        await(() -> "Bag".equals(pager.getAdapter().getPageTitle(1)));
        assertEquals(1, posted());
    }

    @Test
    public void refreshedPushTokenOfAKnownUserIsSentAndStoredOnSuccess() throws Exception {
        final String email = signInNewUser();
        // Stores the username so the refresh has a known user to send the token for.
        UserPreferences.setUsername(context, email);
        FirebaseInstanceId.getInstance().setToken("token-" + email);
        Robolectric.setupService(ZalraVelInstanceIDService.class).onTokenRefresh();
        // The token is stored locally only after the server accepted it, so the local value and
        // the account's PushToken must match.
        await(() -> ("token-" + email).equals(UserPreferences.getTokenFirebase(context)));
        assertEquals("token-" + email, server.account(email).get("PushToken").getAsString());
    }
}
