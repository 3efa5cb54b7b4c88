package com.garteto.cow.event;

/**
 * describe:解锁完成后要修改锁的状态为“占用状态”用到上次通知数据刷新的事件
 */
public class UpdateLockStateEvent {
}
