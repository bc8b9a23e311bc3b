/*
 * Runs background work on one process-wide pool of four threads: execute takes fire-and-forget
 * tasks, submit returns a Future for a result.
 */
package com.lorrarex.doraemon.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Shared background threads for file and network work that must not run on the main thread.
 */
public class ThreadPool {

    private static final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "doraemon-pool");
            // Daemon threads do not keep the JVM alive, so unfinished tasks end with the process.
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadPool() {
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }

    public static <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }
}
