/*
 * One page of tasks with the total, page size, current page number and records.
 */
package com.garteto.cow.bean;

import java.util.List;

public class TaskListBean {

    public int total;

    public List<TaskInfoBean> records;
    
    public int size;
    public int current;
}
