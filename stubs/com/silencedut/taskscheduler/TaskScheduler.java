// Stand-in for TaskScheduler (com.silencedut:taskscheduler, no longer served): runs work on a
// background pool.
package com.silencedut.taskscheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskScheduler {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private TaskScheduler() {
    }

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
