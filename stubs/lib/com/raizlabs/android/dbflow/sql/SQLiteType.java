// A small replacement for DBFlow's SQLiteType: the column types migrations add.
package com.raizlabs.android.dbflow.sql;

public enum SQLiteType {
    /**
     * Only two types here, while DBFlow also has REAL and BLOB.
     */
    INTEGER, TEXT
}
