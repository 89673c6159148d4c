/*
 * Checks where the splash screen routes and what remote settings it caches on the way. nextScreen
 * builds a fresh splash activity, waits for the first screen it starts and returns that class
 * name.
 */
package com.zalravel.zalravel.ui;

import android.content.Intent;

import com.zalravel.zalravel.AppTest;
import com.zalravel.zalravel.preferences.RemotePreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    private String nextScreen() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void signedOutStartCachesSettingsAndOpensWelcome() throws Exception {
        // Signed out, the splash screen opens the welcome screen after caching the resource URL, a
        // positive content version and a non-empty icon set.
        assertEquals(WelcomeActivity.class.getName(), nextScreen());
        assertEquals(server.url(), RemotePreferences.getResourceUrl(context));
        assertTrue(RemotePreferences.getContentVersion(context) > 0);
        assertTrue(RemotePreferences.getDeviceIcons(context).size() > 0);
    }

    @Test
    public void signedInStartOpensMain() throws Exception {
        signInNewUser();
        // A signed-in user goes straight to the main screen.
        assertEquals(MainActivity.class.getName(), nextScreen());
    }
}
