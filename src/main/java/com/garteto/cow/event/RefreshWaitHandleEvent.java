package com.garteto.cow.event;

/**
 * describe:刷新待处理列表
 */
public class RefreshWaitHandleEvent {
}
