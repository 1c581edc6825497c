/*
 * Builds a raw SELECT by id. The table name is joined into the SQL text, while the id is bound as
 * a query argument.
 */
package com.solravo.data.database;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

public class DBQueryConstant {
    public static SupportSQLiteQuery findById(String table, String id) {
        return new SimpleSQLiteQuery("SELECT * FROM " + table + " WHERE id = ?", new Object[]{id});
    }
}
