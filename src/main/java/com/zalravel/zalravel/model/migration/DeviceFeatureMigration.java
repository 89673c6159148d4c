/*
 * Queues the isConnected and feet columns for the Device table as INTEGER, matching the Boolean
 * isConnected and int feet descriptors in DeviceProperties.
 */
package com.zalravel.zalravel.model.migration;

import com.zalravel.zalravel.model.Device;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class DeviceFeatureMigration extends AlterTableMigration<Device> {

    public DeviceFeatureMigration(Class<Device> model) {
        super(model);
    }

    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.INTEGER, "isConnected");
        addColumn(SQLiteType.INTEGER, "feet");
    }
}
