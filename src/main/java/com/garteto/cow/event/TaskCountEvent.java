/*
 * Event carrying a task count for the left or right side.
 */
package com.garteto.cow.event;

public class TaskCountEvent {
    public int index;  //0为左边，1为右边
    public int count;  //任务数量
}
