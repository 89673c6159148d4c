/*
 * Checks the welcome screen's buttons and the update prompt shown when the server advertises a
 * newer app version. The version is raised in the server settings only while a splash screen runs,
 * and is put back before the welcome screen is built. So the prompt can only come from what the
 * splash screen stored. dialogMessage comes from LoginActivityTest.
 */
package com.zalravel.zalravel.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.barracuda.app.R;
import com.google.gson.JsonObject;
import com.zalravel.zalravel.AppTest;
import com.zalravel.zalravel.ui.account.LoginActivity;
import com.zalravel.zalravel.ui.account.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.zalravel.zalravel.ui.account.LoginActivityTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AppTest {

    private static String next(BaseActivity a) {
        // Consumes the next started intent, so each call sees the intent of the latest click.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsOpenRegisterAndLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btCreateAnAccount).performClick();
        assertEquals(RegisterActivity.class.getName(), next(welcome));
        welcome.findViewById(R.id.btIAlreadyHaveAnAccount).performClick();
        assertEquals(LoginActivity.class.getName(), next(welcome));
    }

    @Test
    public void newerVersionAsksOnceAndOkOpensTheStore() throws Exception {
        JsonObject config = server.settings("barracuda").getAsJsonObject("androidConfig");
        // Raises the advertised version for this splash run only; finally puts the previous value
        // back so later steps and tests see no update.
        config.addProperty("numberVersion", 98);
        try {
            final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            await(() -> shadowOf(splash).getNextStartedActivity() != null);
        } finally {
            config.addProperty("numberVersion", 97);
        }
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(welcome.getString(R.string.new_app_version), dialogMessage());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click left queued on the main looper before the started intent is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent store = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.barracuda.app", store.getDataString());

        // A second welcome screen adds no dialog: the latest dialog is still the first, so the
        // prompt is shown only once.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
