/*
 * Wraps a fixed-size ThreadPoolExecutor with an unbounded queue; executor hands a Runnable to it.
 */
package com.dream.lib.factory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池代理
 */
public class ThreadPoolProxy {
    private final ThreadPoolExecutor executor;

    public ThreadPoolProxy(int poolSize, long keepAliveSeconds) {
        // Core and maximum sizes are equal and the queue has no bound, so at most poolSize tasks
        // run at once and the rest wait in the queue.
        executor = new ThreadPoolExecutor(poolSize, poolSize, keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Lets even core threads exit after keepAliveSeconds idle, so an unused pool holds no
        // threads.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * 提交任务
     */
    public void executor(Runnable task) {
        executor.execute(task);
    }
}
