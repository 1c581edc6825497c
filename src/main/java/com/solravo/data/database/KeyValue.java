/*
 * Room entity for one string setting, keyed by a non-null primary key that defaults to empty.
 */
package com.solravo.data.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class KeyValue {
    @PrimaryKey
    @NonNull
    public String key = "";
    public String value;
}
