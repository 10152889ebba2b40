/*
 * Runs background tasks on one shared cached pool, which starts threads on demand and reuses idle
 * ones.
 */
package com.velvotro.landing.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class ThreadUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void schedule(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
