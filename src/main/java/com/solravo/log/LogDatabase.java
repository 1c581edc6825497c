/*
 * Room database in log.db for LogRecord rows, held in a static field that init sets; getInstance
 * is null until then, and BCLogSystem.log needs it.
 */
package com.solravo.log;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {LogRecord.class}, version = 1, exportSchema = false)
public abstract class LogDatabase extends RoomDatabase {
    private static LogDatabase instance;

    public static void init(Context context) {
        instance = Room.databaseBuilder(context, LogDatabase.class, "log.db").build();
    }

    public static LogDatabase getInstance() {
        return instance;
    }

    public abstract LogRecordDao logRecordDao();
}
