// A small replacement for DBFlow's Update and Set: an UPDATE of every row of one table, run with bound arguments.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public class Update<T> {
    private final ModelAdapter<T> adapter;
    private final ConditionGroup set = ConditionGroup.clause();

    Update(Class<T> table) {
        adapter = FlowManager.getModelAdapter(table);
    }

    public Update<T> set(ConditionGroup... conditions) {
        set.and(conditions);
        return this;
    }

    public void execute() {
        adapter.getWritableDatabase().database.execSQL("UPDATE " + adapter.getTableName() + " SET " + set.getQuery(","), set.getArgs());
    }
}
