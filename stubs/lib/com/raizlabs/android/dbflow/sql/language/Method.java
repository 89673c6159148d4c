// A small replacement for DBFlow's Method: an SQL function to select, COUNT(*).
package com.raizlabs.android.dbflow.sql.language;

public class Method {
    private final String query;

    private Method(String query) {
        this.query = query;
    }

    public static Method count() {
        return new Method("COUNT(*)");
    }

    @Override
    public String toString() {
        return query;
    }
}
