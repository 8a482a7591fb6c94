/*
 * Runs tasks on one shared cached thread pool, which reuses idle threads, adds threads as needed
 * and keeps no order between tasks.
 */
package com.duapps.ad.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background executor.
 */
public class TaskExecutor {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
