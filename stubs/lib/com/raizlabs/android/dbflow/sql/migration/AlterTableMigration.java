// A small replacement for DBFlow's AlterTableMigration: the columns added in onPreMigrate become ALTER TABLE ADD COLUMN statements.
package com.raizlabs.android.dbflow.sql.migration;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SQLiteType;

import java.util.ArrayList;
import java.util.List;

public class AlterTableMigration<T> {
    private final Class<T> table;
    private final List<String> columns = new ArrayList<>();

    public AlterTableMigration(Class<T> table) {
        this.table = table;
    }

    public void onPreMigrate() {
    }

    public void addColumn(SQLiteType type, String name) {
        // Returns nothing here, so calls can't chain, where DBFlow's addColumn returns the
        // migration.
        columns.add("`" + name + "` " + type);
    }

    public void migrate(SQLiteDatabase database) {
        for (String column : columns) {
            database.execSQL("ALTER TABLE " + FlowManager.getModelAdapter(table).getTableName() + " ADD COLUMN " + column);
        }
    }
}
