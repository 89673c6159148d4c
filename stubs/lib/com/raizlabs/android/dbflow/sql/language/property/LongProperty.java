// A small replacement for DBFlow's LongProperty: a long column.
package com.raizlabs.android.dbflow.sql.language.property;

public class LongProperty extends Property<Long> {
    public LongProperty(Class<?> table, String name) {
        super(table, name);
    }
}
