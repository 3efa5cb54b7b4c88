/*
 * Holds one alarm type as an id string and its display name.
 */
package com.garteto.cow.bean;

public class AlarmTypeInfoBean {

    public String id;
    public String alarmTypeName;
    
}
