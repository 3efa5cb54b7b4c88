/*
 * Serializable chart bundle that pairs a legend's label list with the series it labels.
 */
package com.garteto.cow.bean;

import java.io.Serializable;
import java.util.List;

public class ChartStatisticInfoBean implements Serializable {

    public LegendBean legend; // 标识 图列
    public List<ChartDataBean> series;// 具体数据
    
}
