/*
 * Lazily creates one shared ThreadPoolProxy with 3 threads and a 60-second idle timeout;
 * synchronized, so concurrent first calls receive the same instance.
 */
package com.dream.lib.factory;

/**
 * 线程池代理工厂
 */
public class ThreadPoolProxyFactory {
    private static ThreadPoolProxy commonThreadPoolProxy;

    /**
     * 普通线程池（全局共用一个）
     */
    public static synchronized ThreadPoolProxy createCommonThreadPoolProxy() {
        if (commonThreadPoolProxy == null) {
            commonThreadPoolProxy = new ThreadPoolProxy(3, 60);
        }
        return commonThreadPoolProxy;
    }
}
