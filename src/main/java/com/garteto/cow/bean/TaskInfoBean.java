/*
 * One task record with identifiers, site, key and area details, status, creator and creation time,
 * and its attached locks.
 */
package com.garteto.cow.bean;

import java.util.List;

public class TaskInfoBean {


    public String id;
    public String quotationNumber;
    public String workOrder;
    public String site;
    public String remark;
    public String realname;
    public String doorNumber;//编号
    public String deviceDescription; //设备描述

    /**
     * Three separate lists hold LockInfoBean entries: lockList, lockLogList and
     * tasklockListVoList. Each one stays null until it is assigned.
     */
    public List<LockInfoBean> lockList;

    public String keyId;
    public String keyName;
    public String keyCode;
    public String districtName; // 区域名称

    public int status;


    public String userId;
    public List<LockInfoBean> lockLogList;

    public String createTime;

    public List<LockInfoBean> tasklockListVoList;



}
