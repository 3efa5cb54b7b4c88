package com.garteto.cow.event;

/**
 * describe:刷新已处理和完成列表
 */
public class RefreshHandingAndFinsihEvent {
}
