/*
 * One page of articles: total and pages counts plus the list of records.
 */
package com.garteto.cow.bean;

import java.util.List;

public class DocumentListInfoBean {

    public int total;
    public int pages;

    public List<DocumentInfoBean> records;
}
