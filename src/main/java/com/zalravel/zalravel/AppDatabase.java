/*
 * Declares the database named ZalraVel at version 5, registers one model adapter per table and
 * ties each schema migration to the version that needs it. All of the work happens in the
 * constructor.
 */
package com.zalravel.zalravel;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.zalravel.zalravel.model.Account;
import com.zalravel.zalravel.model.AccountAdapter;
import com.zalravel.zalravel.model.BuyAdapter;
import com.zalravel.zalravel.model.Device;
import com.zalravel.zalravel.model.DeviceAdapter;
import com.zalravel.zalravel.model.DeviceOrder;
import com.zalravel.zalravel.model.migration.CustomerContactMigration;
import com.zalravel.zalravel.model.migration.DeviceFeatureMigration;
import com.zalravel.zalravel.model.migration.DeviceLocationMigration;
import com.zalravel.zalravel.model.migration.OrderMigration;

/**
 * The app's database, loaded by FlowManager.init from this package: its three tables, and each
 * migration at the version its columns came in.
 */
public class AppDatabase extends DatabaseHolder {

    public AppDatabase() {
        // Raising this number is what makes an existing install run migrations, so a new schema
        // change needs both a higher version here and an addMigration at that version.
        DatabaseDefinition database = new DatabaseDefinition(this, "ZalraVel", 5);
        database.addModelAdapter(new AccountAdapter(this, database));
        database.addModelAdapter(new DeviceAdapter(this, database));
        database.addModelAdapter(new BuyAdapter(this, database));
        // Each migration is keyed by the version it upgrades to. For example, an install still at
        // version 3 that is opened at version 5 runs only the migrations for 4 and 5, in that
        // order.
        database.addMigration(2, new CustomerContactMigration(Account.class));
        database.addMigration(3, new OrderMigration(DeviceOrder.class));
        database.addMigration(4, new DeviceLocationMigration(Device.class));
        database.addMigration(5, new DeviceFeatureMigration(Device.class));
    }
}
