package com.garteto.cow.event;

/**
 * describe:铁锁断开蓝牙
 */
public class KeyConnectEvent {
}
