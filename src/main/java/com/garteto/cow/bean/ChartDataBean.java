/*
 * One serializable chart series with a name, type, value points, and a visibility flag that
 * defaults to true.
 */
package com.garteto.cow.bean;

import java.io.Serializable;
import java.util.List;

public class ChartDataBean implements Serializable {
    public String name;
    public List<ChartValueBean> data;
    public String type;
    public boolean isShow = true;
}
