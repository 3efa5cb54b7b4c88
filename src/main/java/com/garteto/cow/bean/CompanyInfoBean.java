/*
 * One company record: id, photo url, name, and creation time as a Date.
 */
package com.garteto.cow.bean;

import java.util.Date;

public class CompanyInfoBean {

    public String id;
    public String companyPhotoUrl;
    public String companyName;
    public Date createTime;
}
