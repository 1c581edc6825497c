/*
 * Room database in key_value.db for KeyValue rows, held in a static field that init sets.
 */
package com.solravo.data.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {KeyValue.class}, version = 1, exportSchema = false)
public abstract class KeyValueDb extends RoomDatabase {
    private static KeyValueDb instance;

    public static void init(Context context) {
        instance = Room.databaseBuilder(context, KeyValueDb.class, "key_value.db").build();
    }

    public static KeyValueDb getInstance() {
        return instance;
    }

    public abstract KeyValueDao keyValueDao();

    public static String currentProjectId() {
        // Queries on the calling thread, which Room rejects on the main thread since the builder
        // does not allow main-thread queries. Throws NullPointerException before init.
        return instance.keyValueDao().get("currentProjectId");
    }
}
