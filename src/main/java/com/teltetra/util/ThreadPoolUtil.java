/*
 * Holds one shared static ThreadPoolExecutor for background work: 5 core threads, at most 100, a
 * queue of 10 tasks and threads named with a running counter.
 */
package com.teltetra.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池
 */
public class ThreadPoolUtil {
    /**
     * Threads beyond the 5 core ones start only after these 10 slots fill; when 100 threads are
     * busy and the queue is full, execute throws RejectedExecutionException.
     */
    public static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(10);
    public static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger integer = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r,"thread_util pool:"+ integer.getAndIncrement());
        }
    };

    public static final int corePoolSize = 5;

    public static final int maximumPoolSize = 100;

    /**
     * Passed with TimeUnit.SECONDS, so idle extra threads live for 10000 seconds.
     */
    public static final int keepAliveTime = 10*1000;

    public static ThreadPoolExecutor threadPool=new ThreadPoolExecutor(corePoolSize,maximumPoolSize,keepAliveTime, TimeUnit.SECONDS,workQueue,threadFactory);

    public static void executor(Runnable runnable){
            threadPool.execute(runnable);
    }
}
