/*
 * One chart entry with integer status, value and count, plus a name.
 */
package com.garteto.cow.bean;

public class ChartInfoBean {

    public int status;
    public String name;
    public int value;
    public int count;
    
}
