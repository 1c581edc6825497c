/*
 * Project table access. rawQueryData maps the first row of a raw query to a ProjectRecord, or null
 * when there are no rows. save replaces a record with the same id. The query must select Project
 * columns, as DBQueryConstant.findById does.
 */
package com.solravo.data.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.solravo.data.surveyor.designdata.project.ProjectRecord;

@Dao
public interface ProjectDao {
    @RawQuery
    ProjectRecord rawQueryData(SupportSQLiteQuery query);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(ProjectRecord record);
}
