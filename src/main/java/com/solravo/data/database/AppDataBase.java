/*
 * Room database in app.db holding the LocalConfig table. It is kept in a static field that init
 * sets, for example through RepositoryModule.init. getInstance returns null until then, and each
 * init call builds a new database object.
 */
package com.solravo.data.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.solravo.data.base.config.LocalConfig;

@Database(entities = {LocalConfig.class}, version = 1, exportSchema = false)
public abstract class AppDataBase extends RoomDatabase {
    private static AppDataBase instance;

    public static void init(Context context) {
        instance = Room.databaseBuilder(context, AppDataBase.class, "app.db").build();
    }

    public static AppDataBase getInstance() {
        return instance;
    }

    public abstract LocalConfigDao localConfigDao();
}
