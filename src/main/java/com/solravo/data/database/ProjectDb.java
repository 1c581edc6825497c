/*
 * Room database in project.db for the Project table. The DAO stays protected and the public
 * rawQueryData and save forward to it. Callers therefore reach the table only through these two
 * methods on the instance that init sets.
 */
package com.solravo.data.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.solravo.data.surveyor.designdata.project.ProjectRecord;

@Database(entities = {ProjectRecord.class}, version = 1, exportSchema = false)
public abstract class ProjectDb extends RoomDatabase {
    private static ProjectDb instance;

    public static void init(Context context) {
        instance = Room.databaseBuilder(context, ProjectDb.class, "project.db").build();
    }

    public static ProjectDb getInstance() {
        return instance;
    }

    protected abstract ProjectDao projectDao();

    public ProjectRecord rawQueryData(SupportSQLiteQuery query) {
        // Runs on the calling thread; pairing it with DBQueryConstant.findById("Project", id)
        // fetches one record or null.
        return projectDao().rawQueryData(query);
    }

    public void save(ProjectRecord record) {
        projectDao().save(record);
    }
}
