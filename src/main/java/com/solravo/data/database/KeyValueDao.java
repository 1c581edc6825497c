/*
 * get returns one value by key, or null when no row matches. save inserts a row, replacing any row
 * with the same key.
 */
package com.solravo.data.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface KeyValueDao {
    @Query("SELECT value FROM KeyValue WHERE `key` = :key")
    String get(String key);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(KeyValue keyValue);
}
