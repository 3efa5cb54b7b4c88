/*
 * Raw envelope in which the task record travels in the separate task field rather than in data.
 */
package com.garteto.cow.bean;

public class TaskInfoResutBean extends BaseBean {

    public TaskInfoBean task;

}
