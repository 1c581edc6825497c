/*
 * Creates the key-value, project and app Room databases in one call; it must run before
 * getInstance on any of them.
 */
package com.solravo.repository;

import android.content.Context;

import com.solravo.data.database.AppDataBase;
import com.solravo.data.database.KeyValueDb;
import com.solravo.data.database.ProjectDb;

public class RepositoryModule {
    public static void init(Context context) {
        KeyValueDb.init(context);
        ProjectDb.init(context);
        AppDataBase.init(context);
    }
}
