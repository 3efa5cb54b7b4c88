package com.garteto.cow.event;

/**
 * describe:铁锁蓝牙连接成功后要发的事件
 */
public class ConnectKeyEvent {
}
