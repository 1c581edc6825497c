/*
 * Queues each message on a background thread. The task stores it as a LogRecord row in LogDatabase
 * and appends it as a timed line to a per-day file in the log folder. LogDatabase.init and a
 * PathManager setup must have run first; init only logs a start line.
 */
package com.solravo.log;

import android.content.Context;
import android.util.Log;

import com.solravo.path.PathManager;
import com.solravo.utils.ThreadPoolUtil;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能：日志系统，日志写入数据库记录与日志文件夹中的当天文件
 */
public class BCLogSystem {

    public static void init(Context context) {
        log("log system started");
    }

    public static void log(String message) {
        ThreadPoolUtil.execute(() -> {
            LogRecord record = new LogRecord();
            // The time is read when the task runs, not when log is called.
            record.time = System.currentTimeMillis();
            record.message = message;
            // The row goes in before the file write; if the insert throws, that message never
            // reaches the file.
            LogDatabase.getInstance().logRecordDao().insert(record);
            Date now = new Date(record.time);
            // One file per local day, e.g. yyyyMMdd.log, so lines after midnight start a new file.
            // New formatters per task avoid sharing a SimpleDateFormat, which is not thread-safe,
            // across pool threads.
            File file = new File(PathManager.logFolder(), new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + message + "\n");
            } catch (Exception e) {
                Log.e("BCLogSystem", "write log", e);
            }
        });
    }
}
