/*
 * Stores a string preference; a key that was never saved loads as the empty string, not null.
 */
package com.solravo.utils;

import android.content.SharedPreferences;

public class SharedPreferenceString extends SharedPreferenceHelper<String> {
    public SharedPreferenceString(String key) {
        super(key);
    }

    @Override
    protected void save(SharedPreferences.Editor editor, String key, String value) {
        editor.putString(key, value);
    }

    @Override
    protected String load(SharedPreferences prefs, String key) {

        return prefs.getString(key, "");
    }
}
