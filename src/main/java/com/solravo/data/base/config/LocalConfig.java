/*
 * Room entity holding one local setting as a string key and string value.
 */
package com.solravo.data.base.config;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 功能：本机设置项
 */
@Entity
public class LocalConfig {
    @PrimaryKey
    @NonNull
    public String key = "";
    public String value;

    /**
     * 新的设置项，未开启
     */
    public static LocalConfig noItem(String key) {
        // Builds an unsaved item whose value is the NO marker; it reaches the table only when
        // passed to LocalConfigDao.save.
        LocalConfig config = new LocalConfig();
        config.key = key;
        config.value = LocalConfigConstants.STRING_NO;
        return config;
    }
}
