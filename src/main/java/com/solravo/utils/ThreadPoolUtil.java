/*
 * Runs tasks either on a shared pool of four background threads or on the main thread.
 */
package com.solravo.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能：后台线程池与主线程执行
 */
public class ThreadPoolUtil {
    private static final ExecutorService pool = Executors.newFixedThreadPool(4);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        // Tasks beyond four running ones wait in the pool's unbounded queue.
        pool.execute(runnable);
    }

    public static void executeInMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
