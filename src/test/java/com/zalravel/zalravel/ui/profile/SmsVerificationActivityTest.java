/*
 * Tests phone verification. The user types a national number and the screen asks the server to
 * send a code. Either a typed code or a retrieved SMS containing it then saves the full number,
 * enables SMS notifications and closes the screen with RESULT_OK. start must run first: it signs
 * in, stores a local account for that email and sets the network country before the screen is
 * built. As assertSavedAndClosed shows, "612345678" is saved as "+34612345678".
 */
package com.zalravel.zalravel.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.barracuda.app.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.zalravel.zalravel.AppTest;
import com.zalravel.zalravel.model.Account;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SmsVerificationActivityTest extends AppTest {
    /**
     * Email of the user start signs in, used to read that user's server account.
     */
    private String email;
    /**
     * Screen built by start; every helper below acts on it.
     */
    private SmsVerificationActivity screen;

    private void start() throws Exception {
        email = signInNewUser();
        Account account = new Account();
        account.setName("Ann");
        account.setEmail(email);
        account.save();
        // Set before the screen is built, so the typed number is completed with the +34 prefix.
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkCountryIso("es");
        screen = Robolectric.buildActivity(SmsVerificationActivity.class).setup().get();
    }

    private void type(int field, String text, int button) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(button).performClick();
    }

    private String sendCode() throws Exception {
        type(R.id.txt_phone_number, "612345678", R.id.btn_send_sms);
        // The code exists only on the server account, so the test waits until the server stores it
        // and reads it from there.
        await(() -> server.account(email).has("SmsCode"));
        return server.account(email).get("SmsCode").getAsString();
    }

    private void assertSavedAndClosed() throws Exception {
        await(() -> screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("+34612345678", server.account(email).get("CellPhoneNumber").getAsString());
        assertTrue(server.account(email).get("EnableSmsNotifications").getAsBoolean());
    }

    /**
     * Checks the latest dialog's message and that the screen stays open.
     */
    private void assertRefused(int message) {
        TextView shown = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(message), shown.getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void typedCodeSavesTheNumber() throws Exception {
        start();
        type(R.id.txt_verify_code, sendCode(), R.id.btn_verify);
        assertSavedAndClosed();
    }

    @Test
    public void invalidNumberAndWrongCodeAreRefusedAndTheRetrievedSmsSavesTheNumber() throws Exception {
        start();
        type(R.id.txt_phone_number, "12345", R.id.btn_send_sms);
        assertRefused(R.string.sms_no_valid_number);
        // A refused number sends no request, so no code is stored on the server.
        assertFalse(server.account(email).has("SmsCode"));
        String code = sendCode();
        // Picks a code certain to differ from the real one.
        type(R.id.txt_verify_code, code.equals("0000") ? "1111" : "0000", R.id.btn_verify);
        assertRefused(R.string.sms_verification_code_failed);
        // A successful retrieved SMS whose text contains the code verifies without the code being
        // typed.
        context.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your Zalravel code is " + code));
        assertSavedAndClosed();
    }
}
