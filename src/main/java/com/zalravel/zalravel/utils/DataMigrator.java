/*
 * Runs each data migration step above the version saved in preferences, then records version 5 so
 * the steps are not repeated on later launches.
 */
package com.zalravel.zalravel.utils;

import android.content.Context;

import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceProperties;
import com.zalravel.zalravel.preferences.UserPreferences;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class DataMigrator {

    public static void migrateData(Context context) {
        int currentVersion = UserPreferences.getMigrationDataVersion(context);

        // With a saved version of 3, i takes 4 and 5; only case 4 changes data, so a saved version
        // of 4 or higher skips the update entirely.
        for (int i = currentVersion + 1; i <= 5; i++) {
            switch (i) {
                case 4:
                    // Activating range feedback by default for migrated users
                    SQLite.update(Device.class)
                            .set(DeviceProperties.rangeFeedbackActivated.eq(true)).execute();
            }
        }
        UserPreferences.setMigrationDataVersion(context, 5);
    }
}
