/*
 * Lists the plain files in the log folder, sorted by path, and hands them to the callback
 * synchronously on the calling thread. An unlistable folder yields an empty list, never null.
 */
package com.solravo.crash;

import com.solravo.path.PathManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能：收集日志系统写下的日志文件（日志文件夹中每天一个）
 */
public class LogCollectUtil {

    public interface ILogsCallback {
        void onLogs(List<File> files);
    }

    public static void collectLogs(ILogsCallback callback) {
        List<File> logs = new ArrayList<>();
        File[] files = PathManager.logFolder().listFiles(File::isFile);
        if (files != null) {
            // File compares by path, so the day files BCLogSystem names yyyyMMdd.log come out
            // oldest first.
            Arrays.sort(files);
            logs.addAll(Arrays.asList(files));
        }
        callback.onLogs(logs);
    }
}
