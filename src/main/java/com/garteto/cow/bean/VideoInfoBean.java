/*
 * One video record with id, name, video url, cover image url and creation time.
 */
package com.garteto.cow.bean;

import java.util.Date;

public class VideoInfoBean {

    public String id;

    public String sysOssVideoUrl;//视频路径

    public String videoName;//视频名称

    public Date createTime;
    public String sysOssImgUrl;// 视频封面
}
