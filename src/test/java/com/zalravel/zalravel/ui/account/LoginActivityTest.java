/*
 * Checks the login screen against the test backend: a wrong then a right password, field checks
 * before any request, and password recovery for known and unknown emails. newAccount registers a
 * unique account through the API. login builds a fresh screen, fills both fields and clicks the
 * given button. dialogMessage waits for the latest showing dialog and reads its message view. It
 * is public and static so other test classes reuse it.
 */
package com.zalravel.zalravel.ui.account;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.barracuda.app.R;
import com.zalravel.zalravel.AppTest;
import com.zalravel.zalravel.preferences.UserPreferences;
import com.zalravel.zalravel.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    public static String dialogMessage() throws Exception {
        // The dialog must be showing, so a dismissed dialog from an earlier step is not read by
        // mistake.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private String newAccount() throws Exception {
        // nanoTime keeps each address unique, so runs against one server do not collide on a taken
        // email.
        String email = "login" + System.nanoTime() + "@zalravel.test";
        post("Api/account/register", new FormBody.Builder().add("name", "Bo").add("email", email)
                .add("password", "Secret123").add("clientId", "barracuda").build());
        return email;
    }

    /**
     * button chooses the action, so one helper serves both login and forgot password.
     */
    private LoginActivity login(String email, String password, int button) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText(password);
        login.findViewById(button).performClick();
        return login;
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneSignsIn() throws Exception {
        String email = newAccount();
        LoginActivity login = login(email, "Wrong1234", R.id.btLogin);
        assertEquals(login.getString(R.string.error_incorrect_login), dialogMessage());
        // A refused login starts no screen and leaves the user signed out.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(UserPreferences.isUserLogged(context));

        final LoginActivity again = login(email, "Secret123", R.id.btLogin);
        // peek instead of get leaves the intent in place for the assertion on the next line.
        await(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserPreferences.isUserLogged(context));
        assertEquals(email, UserPreferences.getUserEmail(context));
    }

    @Test
    public void invalidFieldsAreRefusedBeforeAnyRequest() throws Exception {
        // Both fields are bad at once, and each must carry its own error.
        LoginActivity login = login("not-an-email", "", R.id.btLogin);
        assertEquals(login.getString(R.string.error_invalid_email),
                ((TextInputLayout) login.findViewById(R.id.tilLoginEmail)).getError());
        assertEquals(login.getString(R.string.error_field_required),
                ((TextInputLayout) login.findViewById(R.id.tilLoginPassword)).getError());
        // The form stays visible and no dialog appears, which shows the request was never sent.
        assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.llForm).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forgotPasswordIsSentForTheTypedEmail() throws Exception {
        String email = newAccount();
        LoginActivity login = login(email, "", R.id.btForgotPassword);
        assertEquals(login.getString(R.string.recover_password_sent), dialogMessage());
        // The server's account record marks that recovery was requested.
        assertTrue(server.account(email).has("PasswordRecoveryRequested"));

        // Dismissed so dialogMessage waits for the next dialog instead of reading this one again.
        ShadowDialog.getLatestDialog().dismiss();
        login("nobody" + System.nanoTime() + "@zalravel.test", "", R.id.btForgotPassword);
        // For an unknown email, the server's own message is shown unchanged.
        assertEquals("No account is registered with this email.", dialogMessage());
    }
}
