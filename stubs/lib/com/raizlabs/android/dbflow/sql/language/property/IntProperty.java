// A small replacement for DBFlow's IntProperty: an integer column.
package com.raizlabs.android.dbflow.sql.language.property;

public class IntProperty extends Property<Integer> {
    public IntProperty(Class<?> table, String name) {
        super(table, name);
    }
}
