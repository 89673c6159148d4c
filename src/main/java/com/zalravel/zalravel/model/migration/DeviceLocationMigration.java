/*
 * Queues three Device table columns: lastPositionType as TEXT, and shortRangeAlarmActivated and
 * rangeFeedbackActivated as INTEGER, because DeviceProperties declares those two as Boolean values
 * stored as integers.
 */
package com.zalravel.zalravel.model.migration;

import com.zalravel.zalravel.model.Device;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class DeviceLocationMigration extends AlterTableMigration<Device> {

    public DeviceLocationMigration(Class<Device> model) {
        super(model);
    }

    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT, "lastPositionType");
        addColumn(SQLiteType.INTEGER, "shortRangeAlarmActivated");
        addColumn(SQLiteType.INTEGER, "rangeFeedbackActivated");
    }
}
