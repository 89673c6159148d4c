// A small replacement for DBFlow's DatabaseDefinition: one SQLite database, created from its adapters' queries and upgraded by its migrations.
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class DatabaseDefinition {
    private final DatabaseHolder holder;
    private final String name;
    private final int version;
    private final List<ModelAdapter<?>> modelAdapters = new ArrayList<>();
    private final TreeMap<Integer, AlterTableMigration<?>> migrations = new TreeMap<>();
    private DatabaseWrapper database;

    public DatabaseDefinition(DatabaseHolder holder, String name, int version) {
        this.holder = holder;
        this.name = name;
        this.version = version;
    }

    public void addModelAdapter(ModelAdapter<?> adapter) {
        modelAdapters.add(adapter);
        holder.modelAdapters.put(adapter.getModelClass(), adapter);
    }

    public void addMigration(int version, AlterTableMigration<?> migration) {
        // Keeps only one migration per version here, so a second migration for the same version
        // replaces the first, where DBFlow keeps a list and runs them all.
        migrations.put(version, migration);
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (database == null) {
            database = new DatabaseWrapper(new SQLiteOpenHelper(FlowManager.context, name + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (ModelAdapter<?> adapter : modelAdapters) {
                        db.execSQL(adapter.getCreationQuery());
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    for (AlterTableMigration<?> migration : migrations.subMap(oldVersion, false, newVersion, true).values()) {
                        migration.onPreMigrate();
                        migration.migrate(db);
                    }
                }
            }.getWritableDatabase());
        }
        return database;
    }
}
