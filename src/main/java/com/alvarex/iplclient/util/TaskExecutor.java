/*
 * A cached pool that reuses idle threads and makes new ones on demand, with no upper bound.
 */
package com.alvarex.iplclient.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the client's work on one background pool of daemon threads.
 */
public class TaskExecutor {

    private static final Executor executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ipl-task");
            // Daemon threads named ipl-task do not keep the JVM alive once the other threads end.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
