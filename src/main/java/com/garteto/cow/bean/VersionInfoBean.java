/*
 * Version record with an integer version, a display name, remark text and a package url.
 */
package com.garteto.cow.bean;

public class VersionInfoBean {

    public int version;
    public String versionName;
    public String remark;
    public String packageUrl;
    
}
