/*
 * Declares its own page and limit instead of extending PagePrams.
 */
package com.garteto.cow.params;

public class TaskListParams {
    public int page;
    public int limit;
    public String districtId;
    public String status;
    public String isAll;
    public String searchDate;
}
