/*
 * Process-wide bounded thread pool exposed through static methods, each delegating to one
 * ThreadPoolExecutor built in the static initializer. Up to 128 tasks queue before threads beyond
 * the core count are started. Every thread, core ones included, exits after 30 idle seconds.
 */
package com.quametix.common.bigquery.executor;

import com.ai.photoart.fx.StringDecoder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SharedThreadPool {

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Core size clamps cpuCount - 1 into the range 2..4: 8 CPUs gives min(7, 4) = 4, and a single
     * CPU gives max(2, 0) = 2.
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    /**
     * With one CPU this is 3, still no less than the core size of 2, which the executor
     * constructor requires.
     */
    private static final int maximumPoolSize = (cpuCount * 2) + 1;
    private static final int keepAliveSeconds = 30;
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            // Threads are named from a decoded prefix plus a counter starting at 1, so each thread
            // this factory creates gets a distinct number.
            return new Thread(runnable, StringDecoder.decode("", "") + threadCounter.getAndIncrement());
        }
    };
    /**
     * Once these 128 slots are full and maximumPoolSize threads are busy, the executor's default
     * abort policy throws RejectedExecutionException from execute and the submit methods.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);
    private static final ThreadPoolExecutor executor;

    static {
        executor = new ThreadPoolExecutor(
                corePoolSize,
                maximumPoolSize,
                keepAliveSeconds,
                TimeUnit.SECONDS,
                workQueue,
                threadFactory
        );
        executor.allowCoreThreadTimeOut(true);
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static ThreadPoolExecutor getExecutor() {
        return executor;
    }

    public static Future<?> submit(Runnable runnable) {
        return executor.submit(runnable);
    }

    public static <T> Future<T> submitWithResult(Runnable runnable, T result) {
        return executor.submit(runnable, result);
    }

    public static <T> Future<T> submitCallable(Callable<T> callable) {
        return executor.submit(callable);
    }
}
