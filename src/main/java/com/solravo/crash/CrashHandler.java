/*
 * Installs itself as the process-wide uncaught-exception handler. On a crash it gathers the app
 * version and the android.os.Build fields into a map, then writes them with the stack trace to a
 * timestamped file in the crash folder. It then hands the exception to whichever handler was
 * installed before. uncaughtException reads the context stored by init for the package lookup.
 */
package com.solravo.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.solravo.path.PathManager;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 功能：未捕获异常处理，保存崩溃报告（设备信息与堆栈）后交给原处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // Guards against repeated init: a second call would otherwise record this handler as its
        // own predecessor, and uncaughtException would recurse endlessly.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // HashMap order is unspecified, so the key=value lines come out in no fixed order; the
        // stack trace always follows them.
        Map<String, String> info = new HashMap<>();
        collectDeviceInfo(context, info);
        StringBuilder report = new StringBuilder();
        for (Map.Entry<String, String> entry : info.entrySet()) {
            report.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
        }
        StringWriter stack = new StringWriter();
        ex.printStackTrace(new PrintWriter(stack));
        report.append(stack);
        save(report.toString(), "crash");
        // Forwarding keeps the usual crash behaviour of the earlier handler; with no earlier
        // handler the method just returns after saving.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Each failure is logged and skipped, so the map ends up with whatever could be read; a null
     * context makes the package lookup throw inside the try.
     */
    public static void collectDeviceInfo(Context context, Map<String, String> info) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("versionName", String.valueOf(pi.versionName));
            // String.valueOf turns a null versionName into the text "null"; versionCode is the int
            // field of PackageInfo.
            info.put("versionCode", String.valueOf(pi.versionCode));
        } catch (Exception e) {
            Log.e("CrashHandler", "package info", e);
        }
        for (Field field : Build.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                // field.get(null) reads static fields such as MODEL and MANUFACTURER; any field
                // that cannot be read that way throws, and that throw is logged and skipped.
                info.put(field.getName(), String.valueOf(field.get(null)));
            } catch (Exception e) {
                Log.e("CrashHandler", "device info", e);
            }
        }
    }

    /**
     * @return 新文件的路径，失败时为 null
     */
    public static String save(String text, String prefix) {
        // Locale.US keeps the digits ASCII, and the millisecond part gives two reports in the same
        // second different names.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(PathManager.crashFolder(), prefix + "_" + time + ".txt");
        // FileWriter uses the platform default charset and overwrites a file of the same name.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("CrashHandler", "save", e);
            // null tells the caller nothing was written; the cause only goes to the log.
            return null;
        }
    }
}
