package com.garteto.cow.event;

/**
 * describe:刷新等待和处理列表
 */
public class RefreshWaitAndHandingEvent {
}
