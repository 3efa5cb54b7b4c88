package com.dream.lib.pulltorefresh;

/**
 * Content of a PullToRefreshLayoutTwo: tells whether a pull may start now.
 */
public interface Pullable {
    /**
     * @return true 可以下拉刷新
     */
    boolean canPullDown();

    /**
     * @return true 可以上拉加载
     */
    boolean canPullUp();
}
