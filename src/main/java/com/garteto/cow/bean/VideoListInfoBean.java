/*
 * One page of videos with total and pages counts plus the records.
 */
package com.garteto.cow.bean;

import java.util.List;

public class VideoListInfoBean {
    public int total;
    public int pages;


    public List<VideoInfoBean> records;
}
