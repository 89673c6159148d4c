package com.zalravel.zalravel.model.migration;

import com.zalravel.zalravel.model.Account;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

/**
 * Adds contact columns to Account. The names must match the adapter's cursor keys.
 */
public class CustomerContactMigration extends AlterTableMigration<Account> {

    public CustomerContactMigration(Class<Account> model) {
        super(model);
    }

    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT, "cellPhoneNumber");
        // The boolean SMS setting is stored as INTEGER, 0 or 1.
        addColumn(SQLiteType.INTEGER, "enableSmsNotifications");
    }
}
