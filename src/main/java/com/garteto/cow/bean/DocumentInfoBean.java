/*
 * One article record with id, title, content and creation time.
 */
package com.garteto.cow.bean;

import java.util.Date;

public class DocumentInfoBean {

    public String id;
    public String articleTitle;
    public Date createTime;
    public String articleContent;
    
    
}
