package com.garteto.cow.bean;

/**
 * Extends the raw envelope and adds a file id and its url.
 */
public class FileInfoBean extends BaseBean {

    public String fileId;
    public String url;

}
