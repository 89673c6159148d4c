// A small replacement for DBFlow's Select: the selected columns (all, or the given methods) of a query.
package com.raizlabs.android.dbflow.sql.language;

import android.text.TextUtils;

public class Select {
    private final String columns;

    public Select(Method... methods) {
        columns = methods.length == 0 ? "*" : TextUtils.join(",", methods);
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(columns, table);
    }
}
