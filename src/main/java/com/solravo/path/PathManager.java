/*
 * Holds one root folder for app data and hands out backup, crash and log subfolders under it,
 * creating them on demand. setup(Context) picks the app's external files folder, or internal files
 * when that is missing. The other setters repoint root at a given path, at a project folder under
 * a path, or at a folder on shared external storage.
 */
package com.solravo.path;

import android.content.Context;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import java.io.File;

/**
 * 功能：应用数据文件夹管理
 */
public class PathManager {
    /**
     * null until a setup method runs; until then new File(null, name) resolves the subfolders
     * against the working directory.
     */
    private static File root;

    public static void setup(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to internal files.
        File external = context.getExternalFilesDir(null);
        setup(context, (external != null ? external : context.getFilesDir()).getAbsolutePath());
    }

    public static void setup(Context context, String rootPath) {
        root = new File(rootPath);
    }

    public static void setupWithProject(Context context, String rootPath, String project) {
        setup(context, new File(rootPath, project).getAbsolutePath());
    }

    /**
     * 是否选择了外部存储保存数据（默认否）
     */
    public static boolean useExternalStorageSaveData(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("useExternalStorageSaveData", false);
    }

    public static void useExternalStorageFolderSaveDataAfterGetExternalStoragePermission(Context context, String folder) {
        setup(context, new File(Environment.getExternalStorageDirectory(), folder).getAbsolutePath());
    }

    public static File backupFolder() {
        return folder("backup");
    }

    public static File crashFolder() {
        return folder("crash");
    }

    public static File logFolder() {
        return folder("log");
    }

    private static File folder(String name) {
        File folder = new File(root, name);
        // The mkdirs result is ignored: on failure the folder is still returned, and later writes
        // into it fail.
        folder.mkdirs();
        return folder;
    }
}
