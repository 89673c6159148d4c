// A small replacement for DBFlow's SQLite: starts SELECT and UPDATE queries.
package com.raizlabs.android.dbflow.sql.language;

public class SQLite {
    public static Select select(Method... methods) {
        return new Select(methods);
    }

    public static <T> Update<T> update(Class<T> table) {
        return new Update<>(table);
    }
}
