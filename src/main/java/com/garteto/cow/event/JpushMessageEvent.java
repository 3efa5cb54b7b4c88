package com.garteto.cow.event;

/**
 * describe:极光推送消息事件
 */
public class JpushMessageEvent {
}
