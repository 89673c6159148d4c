// A small replacement for DBFlow's BaseModel: saves, inserts, updates and deletes its row through its table's ModelAdapter.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;

@SuppressWarnings("unchecked")
public class BaseModel {
    private ModelAdapter adapter() {
        return FlowManager.getModelAdapter(getClass());
    }

    /**
     * Chooses by exists() alone, whereas DBFlow's save also inserts when the update of an existing
     * row fails.
     */
    public void save() {
        if (exists()) {
            update();
        } else {
            insert();
        }
    }

    public void insert() {
        ModelAdapter adapter = adapter();
        SQLiteStatement statement = adapter.getWritableDatabase().database.compileStatement(adapter.getInsertStatementQuery());
        try {
            adapter.bindToInsertStatement(new DatabaseStatement(statement), this, 0);
            adapter.updateAutoIncrement(this, statement.executeInsert());
        } finally {
            statement.close();
        }
    }

    public void update() {
        ModelAdapter adapter = adapter();
        ContentValues values = new ContentValues();
        adapter.bindToContentValues(values, this);
        ConditionGroup where = adapter.getPrimaryConditionClause(this);
        adapter.getWritableDatabase().database.update(adapter.getTableName(), values, where.getQuery(" AND "), where.getArgs());
    }

    public void delete() {
        ModelAdapter adapter = adapter();
        ConditionGroup where = adapter.getPrimaryConditionClause(this);
        adapter.getWritableDatabase().database.delete(adapter.getTableName(), where.getQuery(" AND "), where.getArgs());
    }

    public boolean exists() {
        ModelAdapter adapter = adapter();
        return adapter.exists(this, adapter.getWritableDatabase());
    }
}
