// A small replacement for DBFlow's From and Where: a SELECT on one table with its conditions and order, run with bound arguments.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class From<T> {
    private final String columns;
    private final ModelAdapter<T> adapter;
    private final ConditionGroup where = ConditionGroup.clause();
    private String orderBy = "";

    From(String columns, Class<T> table) {
        this.columns = columns;
        adapter = FlowManager.getModelAdapter(table);
    }

    public From<T> where(ConditionGroup... conditions) {
        where.and(conditions);
        return this;
    }

    public From<T> orderBy(Property<?> property, boolean ascending) {
        // A later orderBy replaces the earlier one here, where DBFlow's query keeps each one.
        orderBy = " ORDER BY `" + property.getCursorKey() + (ascending ? "` ASC" : "` DESC");
        return this;
    }

    public T querySingle() {
        // Reads every matching row and keeps the first, where DBFlow limits the query to one row.
        List<T> models = queryList();
        return models.isEmpty() ? null : models.get(0);
    }

    public List<T> queryList() {
        List<T> models = new ArrayList<>();
        Cursor cursor = adapter.getWritableDatabase().database.rawQuery(getQuery(), where.getArgs());
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    public long count(DatabaseWrapper wrapper) {
        return DatabaseUtils.longForQuery(wrapper.database, getQuery(), where.getArgs());
    }

    private String getQuery() {
        String conditions = where.getQuery(" AND ");
        return "SELECT " + columns + " FROM " + adapter.getTableName() + (conditions.isEmpty() ? "" : " WHERE " + conditions) + orderBy;
    }
}
