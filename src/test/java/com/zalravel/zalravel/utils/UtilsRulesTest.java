/*
 * Robolectric unit tests that pin the observable rules of several app utilities and receivers
 * through their public entry points, using the context inherited from AppTest. Each test builds
 * its input directly and records what comes out in a local list. Receivers are driven by calling
 * onReceive with hand-built intents rather than by sending broadcasts. Timers and posted frames
 * are advanced with ShadowLooper, and stored devices are read back through DBFlow. Each assertion
 * message carries the failing case, so a failure names its input.
 */
package com.zalravel.zalravel.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.barracuda.app.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.zalravel.zalravel.AppTest;
import com.zalravel.zalravel.adapter.ExpandableDeviceAdapter;
import com.zalravel.zalravel.items.ListItem;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.preferences.UserPreferences;
import com.zalravel.zalravel.services.SmsListener;
import com.zalravel.zalravel.services.StatusDeviceReceiver;
import com.zalravel.zalravel.ui.account.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Time, language, animation, plan expiry, status broadcasts, SMS codes and Bluetooth events. */
public class UtilsRulesTest extends AppTest {

    @Test
    public void minutesSinceADate() {
        // A null date must give Long.MAX_VALUE, which callers can treat as "longer ago than any
        // threshold".
        assertEquals(Long.MAX_VALUE, TimeUtils.differenceInMinutesOfTheCurrentTimeAndDate(null));
        // 600000 ms is 10 minutes in the future; the expected 0, not -10, means a future date
        // never counts as negative elapsed time.
        assertEquals(0, TimeUtils.differenceInMinutesOfTheCurrentTimeAndDate(new Date(System.currentTimeMillis() + 600000)));
        // 150000 ms is 2.5 minutes ago; the expected 2 shows that the partial minute is dropped,
        // not rounded.
        assertEquals(2, TimeUtils.differenceInMinutesOfTheCurrentTimeAndDate(new Date(System.currentTimeMillis() - 150000)));
    }

    @Test
    public void languageFollowsTheScreenWithEnglishForUnsupported() {
        // Each pair is a resource qualifier and the expected language code: bare zh falls to
        // zh-TW, the French region drops to fr, and German, being unsupported, falls back to en.
        String[][] cases = {{"zh-rCN", "zh-CN"}, {"zh-rTW", "zh-TW"}, {"zh", "zh-TW"}, {"fr-rFR", "fr"}, {"de-rDE", "en"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            // An activity is built under each new qualifier set before the language is read, so
            // the value reflects a configuration the app has actually applied.
            Robolectric.buildActivity(LoginActivity.class).setup();
            assertEquals(c[0], c[1], LocaleUtils.getCurrentLanguage());
        }
    }

    @Test
    public void staticMapMarksTheCentre() {
        // The coordinates 41.5 and 2.25 print unchanged, so the URL must end with the marker at
        // exactly the requested centre.
        assertTrue(MapUrlGenerator.generateUrl(41.5, 2.25).endsWith("&visual_refresh=false&markers=41.5,2.25"));
    }

    @Test
    public void oneShotAnimationShowsItsLastFrameThenFinishesOnce() {
        FrameAnimationView view = new FrameAnimationView(context, null);
        List<Integer> finished = new ArrayList<>();
        // With the pattern success_%1$04d and 15, the last frame expected is success_0014, which
        // is index 14 zero-padded to four digits; the 7 must come back through the finish
        // callback.
        view.setFramesDataSource(new FrameAnimationView.FrameResourceSource("success_%1$04d", 15, 7, finished::add));
        view.start();
        // Two seconds of main-looper time lets every posted frame step run, so the animation can
        // reach its end inside the test.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The singleton list proves the finish callback fired exactly once with 7, not once per
        // frame or again after the end.
        assertEquals(Collections.singletonList(7), finished);
        ImageView frame = (ImageView) view.getChildAt(0);
        assertEquals(R.drawable.success_0014, shadowOf(frame.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void planExpiryTextTurnsRedForExpiredPlansAndThoseEndingThisMonthOrNext() {
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);
        Calendar inThreeMonths = Calendar.getInstance();
        inThreeMonths.add(Calendar.MONTH, 3);
        // The rows are a purchase prompt, a null expiry, yesterday, one month ahead and three
        // months ahead; they line up by index with the text and colour arrays below.
        List<MultiItemEntity> items = new ArrayList<>(Arrays.<MultiItemEntity>asList(
                new ListItem(0, "A", "Buy a plan"), new ListItem(1, "B", (String) null),
                new ListItem(2, "C", new Date(System.currentTimeMillis() - 86400000L), null),
                new ListItem(3, "D", nextMonth.getTime(), null), new ListItem(4, "E", inThreeMonths.getTime(), null)));
        ExpandableDeviceAdapter adapter = new ExpandableDeviceAdapter(context, items, null);
        String[] text = {"Buy a plan", "Plan Expiration is not defined", "Plan expired ", "Plan expires ", "Plan expires "};
        int grey = ContextCompat.getColor(context, R.color.grey), red = ContextCompat.getColor(context, R.color.red500);
        // Yesterday and next month must be red; three months ahead and both rows without a date
        // stay grey.
        int[] colour = {grey, grey, red, red, grey};
        for (int i = 0; i < text.length; i++) {
            // A fresh holder is created for every position so that no text or colour carries over
            // from the previous bind.
            BaseViewHolder holder = adapter.createViewHolder(new FrameLayout(context), 0);
            adapter.bindViewHolder(holder, i);
            TextView expiry = (TextView) holder.itemView.findViewById(R.id.tvServiceExpire);
            // The check uses startsWith because the expiry rows append a date after the fixed
            // prefix.
            assertTrue(expiry.getText().toString(), expiry.getText().toString().startsWith(text[i]));
            assertEquals(expiry.getText().toString(), colour[i], expiry.getCurrentTextColor());
        }
    }

    @Test
    public void statusReceiverPassesFoundAndConnectedEventsOfItsOwnDevice() {
        final List<String> events = new ArrayList<>();
        StatusDeviceReceiver.DeviceStatusListener listener = new StatusDeviceReceiver.DeviceStatusListener() {
            public void changeDevice(Device d) { events.add("found " + d.getDeviceId()); }
            public void connectedDevice(Device d) { events.add("connected " + d.getDeviceId()); }
            public void disconnectedDevice(Device d) { events.add("disconnected " + d.getDeviceId()); }
            public void discoveryStarted() { events.add("started"); }
        };
        // The receiver given 7 should react only to device 7, while the one given -1 takes any
        // device.
        StatusDeviceReceiver mine = new StatusDeviceReceiver(context, listener, 7), all = new StatusDeviceReceiver(context, listener, -1);
        for (long id : new long[]{7, 8}) {
            for (String action : new String[]{BluetoothDevice.ACTION_FOUND, BluetoothDevice.ACTION_ACL_CONNECTED}) {
                Device d = new Device();
                d.setDeviceId(id);
                // The action and the Device travel as extras of a custom intent, matching what
                // onReceive reads here.
                Intent intent = new Intent("StatusDeviceReceiver").putExtra("action", action).putExtra("Device", d);
                mine.onReceive(context, intent);
                all.onReceive(context, intent);
            }
        }
        // Trace: "found 7" appears twice (both receivers), "connected 7" only once, and "found 8"
        // once (only the -1 receiver); device 8's connect event reaches no listener.
        assertEquals(Arrays.asList("found 7", "found 7", "connected 7", "found 8"), events);
    }

    @Test
    public void smsListenerPassesOnlyTheStoredCode() {
        List<String> codes = new ArrayList<>();
        SmsListener listener = new SmsListener(codes::add);
        UserPreferences.setSMSVerificationCode(context, "4821");
        String[] messages = {"Your code is 4821", "Your code is 1234", "Code 48215", "Code 4821"};
        int[] status = {CommonStatusCodes.SUCCESS, CommonStatusCodes.SUCCESS, CommonStatusCodes.SUCCESS, 15 /* timeout */};
        for (int i = 0; i < messages.length; i++) {
            // A Status wrapping the code is put under EXTRA_STATUS, as the SMS Retriever API
            // delivers it.
            listener.onReceive(context, new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                    .putExtra(SmsRetriever.EXTRA_STATUS, new Status(status[i])).putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, messages[i]));
        }
        // Two of the four deliveries must end in a callback, each carrying 4821; the wrong code
        // 1234 must never be passed on.
        assertEquals(Arrays.asList("4821", "4821"), codes);
    }

    @Test
    public void bluetoothReceiverTakesSignalsFromTheThresholdAndMapsAdapterStates() {
        // Android 12 and later require BLUETOOTH_CONNECT to read a device's name, which the
        // receiver needs in order to match ZALRAVEL-9.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Device d = new Device();
        d.setDeviceId(9);
        d.setStatus("Normal");
        d.setLocalStatus("Send");
        d.setBluetoothID("ZALRAVEL-9");
        // The device is saved with local status Send so that the scan can be seen changing the
        // stored row.
        d.save();
        final List<Object> events = new ArrayList<>();
        ScanReceiver receiver = new ScanReceiver(new BluetoothScanner.ScanListener() {
            public void deviceFound(Device device) { events.add(device.getDeviceId()); }
            public void disconnectedDevice(Device device) { }
            public void connectedDevice(Device device) { }
            public boolean validateDevice(String name) { return false; }
            public void deviceFound(String name) { events.add(name); }
            public void discoveryStarted() { }
            public void discoveryFinished() { }
            public void bluetoothStateChanged(boolean on) { events.add(on); }
        });
        // The RSSI -81 falls below the -80 threshold and -80 meets it; the single name and id in
        // the events show the bound is inclusive.
        receiver.setMinRssiSignal(-80);
        BluetoothDevice tag = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(tag).setName("ZALRAVEL-9");
        for (short rssi : new short[]{-81, -80}) {
            receiver.onReceive(context, new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, tag).putExtra(BluetoothDevice.EXTRA_RSSI, rssi));
        }
        // The threshold is reset to null so that the adapter-state intents below are not affected
        // by it.
        receiver.setMinRssiSignal(null);
        Device stored = SQLite.select().from(Device.class).querySingle();
        assertEquals("Normal", stored.getLocalStatus());
        // After the scan at -80, the stored row must show local status Normal and a distance of 10
        // feet.
        assertEquals(10, stored.getFeet());
        for (int state : new int[]{BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_OFF,
                BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.ERROR}) {
            receiver.onReceive(context, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        }
        // Trace: "ZALRAVEL-9" and then 9L come from the single accepted scan; STATE_ON and
        // STATE_TURNING_ON map to true, while STATE_OFF, STATE_TURNING_OFF and ERROR map to false.
        assertEquals(Arrays.asList("ZALRAVEL-9", 9L, true, true, false, false, false), events);
    }
}
