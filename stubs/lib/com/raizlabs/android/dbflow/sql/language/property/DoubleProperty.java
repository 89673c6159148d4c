// A small replacement for DBFlow's DoubleProperty: a double column.
package com.raizlabs.android.dbflow.sql.language.property;

public class DoubleProperty extends Property<Double> {
    public DoubleProperty(Class<?> table, String name) {
        super(table, name);
    }
}
