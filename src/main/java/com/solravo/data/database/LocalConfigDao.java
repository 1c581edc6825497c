/*
 * Finds a LocalConfig row by key, or null when it is absent, and saves one, replacing a row with
 * the same key; key is quoted because KEY is an SQL keyword.
 */
package com.solravo.data.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.solravo.data.base.config.LocalConfig;

@Dao
public interface LocalConfigDao {
    @Query("SELECT * FROM LocalConfig WHERE `key` = :key")
    LocalConfig findData(String key);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(LocalConfig config);
}
