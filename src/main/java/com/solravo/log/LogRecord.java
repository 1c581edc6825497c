/*
 * One log message as a Room row; an id of 0 on insert lets Room assign the next id.
 */
package com.solravo.log;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class LogRecord {
    @PrimaryKey(autoGenerate = true)
    public long id;
    /** 记录时间（毫秒） */
    public long time;
    public String message;
}
