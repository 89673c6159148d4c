/*
 * Checks three stored preferences. The token expiry is kept two hours ahead of the server's. The
 * billing payload validates only once. The data-migration version makes DataMigrator change stored
 * devices on its first run only.
 */
package com.zalravel.zalravel.preferences;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.zalravel.zalravel.AppTest;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.utils.DataMigrator;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Token expiry, the one-time billing payload check and the data migration version. */
public class UserPreferencesTest extends AppTest {

    @Test
    public void tokenExpiresTwoHoursBeforeTheServerSays() {
        long before = System.currentTimeMillis();
        // The value is in seconds: 3 * 3600 is three hours. The stored time is now plus three
        // hours minus two, so it must lie 3600000 ms after some moment between before and the
        // check.
        UserPreferences.setExpiresInToken(context, 3 * 3600);
        long expires = UserPreferences.getExpiresInToken(context);
        assertTrue(expires >= before + 3600000 && expires <= System.currentTimeMillis() + 3600000);
    }

    @Test
    public void billingPayloadIsCheckedOnce() {
        UserPreferences.setBillingPayload(context, "payload-1");
        // A matching payload passes once and is then used up, so the same payload fails the second
        // time.
        assertTrue(UserPreferences.validateBillingPayload(context, "payload-1"));
        assertFalse(UserPreferences.validateBillingPayload(context, "payload-1"));
        UserPreferences.setBillingPayload(context, "payload-1");
        // A mismatch also uses up the stored payload, so the right one fails afterwards.
        assertFalse(UserPreferences.validateBillingPayload(context, "payload-2"));
        assertFalse(UserPreferences.validateBillingPayload(context, "payload-1"));
    }

    @Test
    public void dataMigrationTurnsRangeFeedbackOnOnce() {
        Device d = new Device();
        d.setDeviceId(5);
        d.setStatus("Normal");
        d.save();
        assertEquals(0, UserPreferences.getMigrationDataVersion(context));
        // The first run raises the version from 0 to 5 and turns range feedback on for the stored
        // device.
        DataMigrator.migrateData(context);
        assertEquals(5, UserPreferences.getMigrationDataVersion(context));
        d = SQLite.select().from(Device.class).querySingle();
        assertTrue(d.isRangeFeedbackActivated());
        d.setRangeFeedbackActivated(false);
        d.save();
        // A second run at version 5 leaves the false value saved in between untouched.
        DataMigrator.migrateData(context);
        assertFalse(SQLite.select().from(Device.class).querySingle().isRangeFeedbackActivated());
    }
}
