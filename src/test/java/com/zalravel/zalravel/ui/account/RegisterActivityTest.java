/*
 * Checks the sign-up screen. A valid form registers on the server, signs in and opens main. A
 * taken email shows the server's message under the email field, and bad fields are stopped before
 * any request. register builds a fresh screen, fills name, email and password, and clicks
 * register; error reads the error of the TextInputLayout with the given id.
 */
package com.zalravel.zalravel.ui.account;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.barracuda.app.R;
import com.zalravel.zalravel.AppTest;
import com.zalravel.zalravel.preferences.UserPreferences;
import com.zalravel.zalravel.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTest {

    private RegisterActivity register(String name, String email, String password) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.etRegisterName)).setText(name);
        ((EditText) register.findViewById(R.id.etRegisterEmail)).setText(email);
        ((EditText) register.findViewById(R.id.etRegisterPassword)).setText(password);
        register.findViewById(R.id.btRegister).performClick();
        return register;
    }

    private static CharSequence error(RegisterActivity register, int wrapper) {
        return ((TextInputLayout) register.findViewById(wrapper)).getError();
    }

    @Test
    public void signUpSignsInAndOpensMain() throws Exception {
        String email = "reg" + System.nanoTime() + "@zalravel.test";
        final RegisterActivity register = register("Eva", email, "Secret123");
        // peek keeps the intent for the next line.
        await(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // The account is read back from the server to confirm the typed name was sent.
        assertEquals("Eva", server.account(email).get("Name").getAsString());
        assertTrue(UserPreferences.isUserLogged(context));
        assertEquals(email, UserPreferences.getUserEmail(context));
    }

    @Test
    public void takenEmailShowsTheServersMessage() throws Exception {
        // This address must already be registered on the test server so that registration fails.
        final RegisterActivity register = register("Eva", "other@zalravel.test", "Secret123");
        await(() -> error(register, R.id.tilRegisterEmail) != null);
        // Trimmed so whitespace around the server's message does not affect the comparison.
        assertEquals("Email 'other@zalravel.test' is already taken.", error(register, R.id.tilRegisterEmail).toString().trim());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void emptyOrInvalidFieldsAreRefusedBeforeAnyRequest() throws Exception {
        String email = "reg" + System.nanoTime() + "@zalravel.test";
        // Each case breaks one field of an otherwise valid form, on a new screen so earlier errors
        // do not carry over.
        RegisterActivity register = register("", email, "Secret123");
        assertEquals(register.getString(R.string.error_field_required), error(register, R.id.tilRegisterName));
        // short fails the password rule while the name and email are valid.
        register = register("Eva", email, "short");
        assertEquals(register.getString(R.string.error_invalid_password), error(register, R.id.tilRegisterPassword));
        register = register("Eva", "eva@", "Secret123");
        assertEquals(register.getString(R.string.error_invalid_email), error(register, R.id.tilRegisterEmail));
        assertEquals(View.VISIBLE, register.findViewById(R.id.llForm).getVisibility());
        // Gives any request that slipped out time to reach the server before checking that no
        // account exists for the email.
        Thread.sleep(300);
        assertNull(server.account(email));
    }
}
