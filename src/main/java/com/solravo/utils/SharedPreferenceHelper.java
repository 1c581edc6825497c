/*
 * Keeps one preference value in memory under a fixed key, while subclasses supply the typed read
 * and write. get returns only the cached value, which stays null until load or set runs.
 */
package com.solravo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.blankj.utilcode.util.Utils;

public abstract class SharedPreferenceHelper<T> {
    private final String key;
    private T value;

    public SharedPreferenceHelper(String key) {
        this.key = key;
    }

    public T get(){
        return value;
    }

    public void set(T value){
        this.value = value;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Utils.getApp());
        SharedPreferences.Editor editor = prefs.edit();
        save(editor, key, value);
        // apply writes asynchronously, but the in-memory value is already updated, so get sees the
        // new value at once.
        editor.apply();
    }

    protected abstract void save(SharedPreferences.Editor editor, String key, T value);

    /**
     * Reads from the default shared preferences of the given context, the same store that set
     * writes to.
     */
    public void load(Context ctx){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        value = load(prefs, key);
    }

    public void load(SharedPreferences prefs){
        value = load(prefs, key);
    }

    protected abstract T load(SharedPreferences prefs, String key);
}
