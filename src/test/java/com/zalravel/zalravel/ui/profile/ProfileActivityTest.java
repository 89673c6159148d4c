/*
 * Tests the profile screen against the test server. It shows the server's account and updates the
 * phone when verification returns. On reopening, it refreshes from the server without duplicating
 * the stored account. Password changes reach both local preferences and the server, and sign-out
 * happens only when no purchase order is stored. open waits until the email line is filled, taking
 * that as the sign that the account has loaded. Each test signs in a fresh user first, since the
 * screen reads that user's account.
 */
package com.zalravel.zalravel.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.barracuda.app.R;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.zalravel.zalravel.AppTest;
import com.zalravel.zalravel.model.Account;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceOrder;
import com.zalravel.zalravel.preferences.UserPreferences;
import com.zalravel.zalravel.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.zalravel.zalravel.ui.account.LoginActivityTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileActivityTest extends AppTest {

    private ProfileActivity open() throws Exception {
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // A non-empty email line is taken as the point at which the account has reached the
        // screen.
        await(() -> text(profile, R.id.tvProfileEmail).length() > 0);
        return profile;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Both fields are filled before the click, since the button reads them when clicked.
     */
    private static void changePassword(ProfileActivity profile, String password, String confirm) {
        ((EditText) profile.findViewById(R.id.etNewPassword)).setText(password);
        ((EditText) profile.findViewById(R.id.etConfirmPassword)).setText(confirm);
        profile.findViewById(R.id.btChangePassword).performClick();
    }

    @Test
    public void showsTheServersAccountAndTheVerifiedPhone() throws Exception {
        String email = signInNewUser();
        // The server account is changed before open, so the phone shown proves the screen read the
        // server.
        server.account(email).addProperty("CellPhoneNumber", "+34600111222");
        ProfileActivity profile = open();
        assertEquals("Ann", text(profile, R.id.tvProfileName));
        assertEquals(email, text(profile, R.id.tvProfileEmail));
        assertEquals("+34600111222", text(profile, R.id.tvProfilePhone));

        profile.findViewById(R.id.btVerifyPhone).performClick();
        // The verification screen is started for a result, so its RESULT_OK comes back through
        // receiveResult below.
        Intent sms = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(SmsVerificationActivity.class.getName(), sms.getComponent().getClassName());
        // The test writes a new phone to the stored account itself. After RESULT_OK, the screen
        // must show this stored value.
        Account account = (Account) SQLite.select().from(Account.class).querySingle();
        account.setCellPhoneNumber("+34600999888");
        account.save();
        shadowOf(profile).receiveResult(sms, Activity.RESULT_OK, null);
        assertEquals("+34600999888", text(profile, R.id.tvProfilePhone));

        server.account(email).addProperty("Name", "Annie");
        server.account(email).addProperty("CellPhoneNumber", "+34600333444");
        ProfileActivity reopened = open();
        // The reopened screen may show the stored name first, so the test waits for the server's
        // new name instead of asserting at once.
        await(() -> text(reopened, R.id.tvProfileName).equals("Annie"));
        assertEquals("+34600333444", text(reopened, R.id.tvProfilePhone));
        // Reloading from the server replaces the one stored account rather than adding a second
        // row.
        assertEquals(1, SQLite.select().from(Account.class).where().queryList().size());
    }

    @Test
    public void passwordChangeIsStoredAndAMismatchShowsTheFieldError() throws Exception {
        String email = signInNewUser();
        final ProfileActivity profile = open();
        changePassword(profile, "NewSecret1", "NewSecret1");
        // A successful change shows a confirmation dialog and updates both the saved preference
        // and the server's password.
        assertEquals(profile.getString(R.string.password_changed), dialogMessage());
        assertEquals("NewSecret1", UserPreferences.getPassword(context));
        assertEquals("NewSecret1", server.account(email).get("Password").getAsString());

        changePassword(profile, "Another123", "Another456");
        final TextInputLayout confirm = (TextInputLayout) profile.findViewById(R.id.tilConfirmPassword);
        // The mismatch error is set on the confirm field's layout and may appear later, so the
        // test waits for a non-empty error.
        await(() -> confirm.getError() != null && confirm.getError().length() > 0);
        assertEquals("The new password and confirmation password do not match.", confirm.getError().toString().trim());
        // The rejected change leaves the saved password at the earlier value.
        assertEquals("NewSecret1", UserPreferences.getPassword(context));
    }

    @Test
    public void signOutIsRefusedWhileAnOrderIsStoredThenClearsTheSession() throws Exception {
        signInNewUser();
        final ProfileActivity profile = open();
        Device device = new Device();
        device.setDeviceId(10001);
        device.setStatus("Normal");
        device.save();
        // A stored DeviceOrder must block sign-out; one order is saved here for device 10001,
        // alongside that device.
        DeviceOrder order = new DeviceOrder(10001, "pack", "order-1");
        order.save();
        profile.findViewById(R.id.btSignOut).performClick();
        assertEquals(profile.getString(R.string.are_being_processed_purchases_try_again_later), dialogMessage());
        // A refused sign-out keeps the user logged in.
        assertTrue(UserPreferences.isUserLogged(context));

        order.delete();
        profile.findViewById(R.id.btSignOut).performClick();
        // Sign-out completes later, so the test waits for the welcome screen to be started.
        await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserPreferences.isUserLogged(context));
        // After sign-out, the stored email is cleared and no Device or Account row remains.
        assertEquals("", UserPreferences.getUserEmail(context));
        assertNull(SQLite.select().from(Device.class).querySingle());
        assertNull(SQLite.select().from(Account.class).querySingle());
    }
}
