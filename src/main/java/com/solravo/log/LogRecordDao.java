/*
 * Inserts log rows and deletes rows older than seven days, returning how many were removed.
 */
package com.solravo.log;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

@Dao
public interface LogRecordDao {
    @Insert
    void insert(LogRecord record);

    /** 删除超过7天的日志记录 */
    @Query("DELETE FROM LogRecord WHERE time < (strftime('%s','now') - 7 * 86400) * 1000")
    int deleteOldRecords();
}
