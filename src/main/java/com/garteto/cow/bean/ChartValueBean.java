/*
 * One serializable chart value with float start and end, a name, a string value and a selection
 * flag.
 */
package com.garteto.cow.bean;

import java.io.Serializable;

public class ChartValueBean implements Serializable {
    public float startC;
    public float endC;
    public String name;
    public String value;
    public boolean isSelected;//是否被点击
}
