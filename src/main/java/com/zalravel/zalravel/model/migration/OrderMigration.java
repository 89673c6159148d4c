package com.zalravel.zalravel.model.migration;

import com.zalravel.zalravel.model.DeviceOrder;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

/**
 * Adds the orderId column used by DeviceOrder. The name must match the stored column.
 */
public class OrderMigration extends AlterTableMigration<DeviceOrder> {

    public OrderMigration(Class<DeviceOrder> model) {
        super(model);
    }

    @Override
    public void onPreMigrate() {
        // Older rows get NULL in this column.
        addColumn(SQLiteType.TEXT, "orderId");
    }
}
