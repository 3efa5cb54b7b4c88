/*
 * Holds a single lock password string.
 */
package com.garteto.cow.bean;

public class FingerPasswordInfoBean {

    public String lockPassword;
    
}
