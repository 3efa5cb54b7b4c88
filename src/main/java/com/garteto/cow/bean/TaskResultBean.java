/*
 * Envelope whose data payload is a TaskListBean page of tasks.
 */
package com.garteto.cow.bean;

public class TaskResultBean extends BaseBean<TaskListBean> {

    
}
