/*
 * Drives the device card on the home screen through its status states. home sets the server status
 * of an owned device, starts MainActivity and waits until the card named "Tag " plus the id is
 * drawn. cardShowsEachStatus rewrites the stored row for each table case, pushes it to the card
 * and idles the looper. It then checks the status text, status image, alert line and the "why"
 * link. The other tests cover the unreachable-reasons dialog and taps on a non-activated or
 * deleted device.
 */
package com.zalravel.zalravel.ui.fragments;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.barracuda.app.R;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.ui.MainActivity;
import com.zalravel.zalravel.ui.devices.DeviceTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DeviceFragmentTest extends DeviceTestBase {

    /** The home screen showing the card of the given device, owned with the given server status. */
    private MainActivity home(long id, String status) throws Exception {
        own(id).addProperty("Status", status);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The name view may not exist yet while the pager is still building, hence the null check
        // before reading its text.
        await(() -> main.findViewById(R.id.tvDeviceName) != null && text(main, R.id.tvDeviceName).equals("Tag " + id));
        return main;
    }

    /**
     * Returns 0 both for a hidden image and for one with no drawable, so table rows use 0 to mean
     * no status image. Otherwise returns the drawable's resource id as Robolectric recorded it.
     */
    private static int statusImage(MainActivity main) {
        ImageView image = main.findViewById(R.id.ivAnimationStatus);
        return image.getVisibility() != View.VISIBLE || image.getDrawable() == null ? 0
                : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cardShowsEachStatus() throws Exception {
        MainActivity main = home(10002, "Normal");
        // status, local status, minutes since the position, plan expired, feet when connected, status text, image, alert
        Object[][] cases = {
                {"Normal", "Normal", 1, false, 0, R.string.status_located_by_antenna, R.drawable.ic_antena_on, null},
                {"Normal", "Normal", 60, false, 0, R.string.status_currently_unreachable, 0, null},
                {"Send", "Send", 60, false, 0, R.string.status_sent, R.drawable.searching_location_animation, null},
                {"Unreachable", "Unreachable", 60, false, 0, R.string.status_currently_unreachable, 0, null},
                {"Rf_Off", "Rf_Off", 60, false, 0, R.string.status_currently_unreachable, 0, null},
                {"Normal", "bagOutOfRange", 60, false, 0, R.string.bag_out_of_range, R.drawable.alarm_animation, null},
                {"Normal", "Normal", 60, false, 10, R.string.within_feel_range_10ft, R.drawable.status_bluetooth_in_range, null},
                {"Normal", "Normal", 1, true, 0, R.string.status_located_by_antenna, R.drawable.ic_antena_on, context.getString(R.string.service_expired)},
                {"NonActivated", "NonActivated", 60, false, 0, R.string.try_again, 0, ""},
        };
        // Every case reuses the same row and card, so each field the card reads is set again
        // rather than carried over from the previous case.
        for (Object[] c : cases) {
            Device d = row(10002);
            d.setStatus((String) c[0]);
            d.setLocalStatus((String) c[1]);
            // Turns minutes into milliseconds: 1 gives a one-minute-old position and 60 an
            // hour-old one. In the table, only the 1-minute rows expect the antenna status.
            d.setLastPositionUpdate(new Date(System.currentTimeMillis() - (int) c[2] * 60000L));
            // Subtracts or adds one day (86400000 ms), making the plan clearly expired or clearly
            // valid. Only the expired row expects the service-expired alert.
            d.setTracesExpirationDate(new Date(System.currentTimeMillis() + ((boolean) c[3] ? -1 : 1) * 86400000L));
            // Any positive feet value marks the device connected; 0 leaves it disconnected with
            // feet 0.
            d.setConnected((int) c[4] > 0);
            d.setFeet((int) c[4]);
            d.update();
            // The pager redraws the card from the stored row; a connected device comes as a found-device broadcast.
            main.changeDevice(d);
            // Only connected cases are announced as found. In the table, that is the 10 ft row,
            // which expects the in-range text and image.
            if ((int) c[4] > 0) main.deviceFound(d);
            shadowOf(Looper.getMainLooper()).idle();
            // Label for the assertion messages, e.g. "bagOutOfRange 60 min".
            String name = c[1] + " " + c[2] + " min";
            assertEquals(name, context.getString((int) c[5]), text(main, R.id.tvNormalStatus));
            assertEquals(name, (int) c[6], statusImage(main));
            // A null alert expects the view GONE. The NonActivated row's empty string expects it
            // VISIBLE with empty text.
            assertEquals(name, c[7] == null ? View.GONE : View.VISIBLE, main.findViewById(R.id.tvDeviceAlertMessage).getVisibility());
            if (c[7] != null) assertEquals(name, c[7], text(main, R.id.tvDeviceAlertMessage));
            // The why-link is VISIBLE exactly when the status text is the unreachable one;
            // otherwise it is INVISIBLE, still taking its space.
            boolean why = c[5].equals(R.string.status_currently_unreachable);
            assertEquals(name, why ? View.VISIBLE : View.INVISIBLE, main.findViewById(R.id.tvDescriptionStatus).getVisibility());
        }
    }

    @Test
    public void whyUnreachableOpensFiveReasons() throws Exception {
        MainActivity main = home(10003, "Unreachable");
        assertEquals(context.getString(R.string.status_why_unreachable), text(main, R.id.tvDescriptionStatus));
        main.findViewById(R.id.tvDescriptionStatus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reasons dialog is found under the fragment tag "dialog", and its list must hold five
        // entries.
        DialogFragment reasons = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(5, ((RecyclerView) reasons.getView().findViewById(R.id.rvReasons)).getAdapter().getItemCount());
    }

    @Test
    public void nonActivatedTapShowsMessage() throws Exception {
        MainActivity main = home(10004, "NonActivated");
        // Tapping a non-activated card shows an explanatory dialog.
        main.findViewById(R.id.device_item_card_content).performClick();
        assertEquals(context.getString(R.string.message_description_not_activated), dialogMessage());
        // A card whose row is gone opens nothing.
        row(10004).delete();
        // Drops intents from earlier taps, so the null check below sees only this tap's effect.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.device_item_card_content).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
