// A small replacement for DBFlow's Property: a column, its cursor key and its equality condition.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;

public class Property<T> {
    private final String name;

    /**
     * Ignores the table here, while DBFlow's Property keeps it as the column's owner.
     */
    public Property(Class<?> table, String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public ConditionGroup eq(T value) {
        if (value == null) {
            return new ConditionGroup("`" + name + "`=NULL");
        }
        TypeConverter converter = FlowManager.getTypeConverterForClass(value.getClass());
        return new ConditionGroup("`" + name + "`=?", String.valueOf(converter == null ? value : converter.getDBValue(value)));
    }

    public String getCursorKey() {
        return name;
    }
}
