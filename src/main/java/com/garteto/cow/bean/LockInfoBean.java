/*
 * One lock entry within a task: code, name, area, type, password, completion flag, operation type,
 * time range and attached task photos.
 */
package com.garteto.cow.bean;

import java.util.Date;
import java.util.List;

public class LockInfoBean {

    public String lockCode; // 锁号

    public String id;
    
    
    public String quotationNumber;

    public String taskPhotoUrl;// 任务 url

    public int isCompleted;
    public int lockType;//锁类型
    public Date endTime;
    public String lockId;

    /**
     * createTime is kept as a String, while startTime and endTime are Date objects.
     */
    public String createTime;
    public Date startTime;
    public String lockPassword;//密码


    public String districtName; // 区域名称
    public String lockName;// 锁名称
    public List<FileInfoBean> taskPhoto;// 任务 photo
    public int operType;

}
