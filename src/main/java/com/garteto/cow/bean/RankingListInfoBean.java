/*
 * One page of ranking rows with total and pages counts.
 */
package com.garteto.cow.bean;

import java.util.List;

public class RankingListInfoBean {


    public int total;
    public int pages;


    public List<RankingInfoBean> records;
}
