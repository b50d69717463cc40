/*
 * Lazily creates one shared pool the first time getInstance is called and hands the same pool to
 * every caller.
 */
package com.lorrovia.sdk.android.common.threadPoolExecutor;

import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The SDK's shared thread pools; light-weight tasks (pings) run on one sized to the CPU count. */
public final class DefaultExecutorSupplier {
    private static DefaultExecutorSupplier instance;

    private final ThreadPoolExecutor lightWeightBackgroundTasks;

    private DefaultExecutorSupplier() {
        // Twice the processor count, so 4 cores give 8 threads; core and maximum are equal, and
        // the unbounded queue makes extra tasks wait instead of being rejected.
        int threads = Runtime.getRuntime().availableProcessors() * 2;
        lightWeightBackgroundTasks = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Lets even core threads end after 60 idle seconds, so an idle SDK holds no threads.
        lightWeightBackgroundTasks.allowCoreThreadTimeOut(true);
    }

    public static synchronized DefaultExecutorSupplier getInstance() {
        if (instance == null) instance = new DefaultExecutorSupplier();
        return instance;
    }

    public AbstractExecutorService forLightWeightBackgroundTasks() {
        return lightWeightBackgroundTasks;
    }
}
