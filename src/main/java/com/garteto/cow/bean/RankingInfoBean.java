/*
 * One ranking row with rank number, name and count, as shown by RankingAdapter.
 */
package com.garteto.cow.bean;

public class RankingInfoBean {

    public int rank;
    public String name;
    public int count;
    
}
