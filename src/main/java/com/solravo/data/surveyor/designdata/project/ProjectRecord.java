/*
 * Room entity stored in the table named Project, keyed by a non-null id that starts empty, with a
 * coordinate system string.
 */
package com.solravo.data.surveyor.designdata.project;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "Project")
public class ProjectRecord {
    @PrimaryKey
    @NonNull
    public String id = "";
    public String coordinateSystem;
}
