/*
 * Drives the splash screen with a view link that carries an email query parameter and checks how
 * the stored session reacts. A real HTTP call to the test backend shows whether a token is still
 * accepted. openLink builds the splash activity with the link intent and returns the class of the
 * screen it starts. serverCode calls the account endpoint with a bearer token and returns only the
 * status code, so 200 means the token is live and 401 means it was ended. One test stops the
 * shared server and restarts it.
 */
package com.zalravel.zalravel.ui;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.barracuda.app.R;
import com.zalravel.zalravel.AppTest;
import com.zalravel.zalravel.preferences.UserPreferences;
import com.zalravel.zalravel.ui.account.LoginActivity;
import com.zalravel.zalravel.ui.profile.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;

import backend.BackendServer;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LinkAndSessionTest extends AppTest {

    private String openLink(String email) throws Exception {
        // The email is appended without URL encoding, so the tests only use plain addresses that
        // need none.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.zalravel.example/app?email=" + email));
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // A one-slot array lets the lambda hand back the intent it found, because a lambda can
        // only capture effectively final locals.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept by the assignment inside the
        // condition instead of being fetched a second time.
        await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    private static int serverCode(String token) throws Exception {
        // OkHttp's execute does not throw on 4xx, so a 401 comes back as a plain value to compare.
        return new OkHttpClient().newCall(new Request.Builder().url(server.url() + "api/account/basicinfo")
                .header("Authorization", "bearer " + token).build()).execute().code();
    }

    @Test
    public void signedOutLinkKeepsTheEmailForSignIn() throws Exception {
        assertEquals(WelcomeActivity.class.getName(), openLink("link@zalravel.test"));
        // A new login screen shows the email from the link, so the address outlives the splash
        // screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("link@zalravel.test", ((EditText) login.findViewById(R.id.etLoginEmail)).getText().toString());
    }

    @Test
    public void linkOfAnotherUserSignsOutOnTheServerFirst() throws Exception {
        signInNewUser();
        // The token is read before the link so the server can be asked afterwards whether it was
        // revoked.
        String token = UserPreferences.getToken(context);
        assertEquals(WelcomeActivity.class.getName(), openLink("link@zalravel.test"));
        assertFalse(UserPreferences.isUserLogged(context));
        assertEquals("link@zalravel.test", UserPreferences.getTemporalUserEmail(context));
        // 401 shows the old session was ended on the server, not only cleared locally.
        assertEquals(401, serverCode(token));
    }

    @Test
    public void linkOfAnotherUserKeepsTheSessionWhenTheServerCannotBeReached() throws Exception {
        signInNewUser();
        // The port is kept so the restart in finally brings the server back at the same
        // server.url().
        int port = new URL(server.url()).getPort();
        server.stop();
        try {
            assertEquals(MainActivity.class.getName(), openLink("link@zalravel.test"));
            // When the sign-out call cannot reach the server, the local session is kept and the
            // main screen opens.
            assertTrue(UserPreferences.isUserLogged(context));
        } finally {
            server = BackendServer.start(port);
        }
    }

    @Test
    public void linkOfTheSignedInUserChangesNothing() throws Exception {
        String email = signInNewUser();
        String token = UserPreferences.getToken(context);
        // A link with the signed-in user's own email leaves the token unchanged, and the server
        // still accepts it (200).
        assertEquals(MainActivity.class.getName(), openLink(email));
        assertEquals(token, UserPreferences.getToken(context));
        assertEquals(200, serverCode(token));
    }

    @Test
    public void tokenEndedOnTheServerSignsOutAndOpensWelcome() throws Exception {
        String email = signInNewUser();
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        await(() -> email.equals(((TextView) profile.findViewById(R.id.tvProfileEmail)).getText().toString()));
        // Ends the token on the server without the app knowing, so the profile screen's next
        // authorized request meets a dead token.
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "api/account/logout")
                .header("Authorization", "bearer " + UserPreferences.getToken(context))
                .post(okhttp3.RequestBody.create(null, "")).build()).execute();
        ((EditText) profile.findViewById(R.id.etNewPassword)).setText("Newpass123");
        ((EditText) profile.findViewById(R.id.etConfirmPassword)).setText("Newpass123");
        // The password change is that authorized request; the app must react by signing out and
        // opening the welcome screen.
        profile.findViewById(R.id.btChangePassword).performClick();
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(profile).getNextStartedActivity()) != null);
        assertEquals(WelcomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(UserPreferences.isUserLogged(context));
    }
}
