/*
 * Holds a user's real name and mobile number as strings.
 */
package com.garteto.cow.bean;

public class UserInfoBean {

    public String realName;
    public String mobile;

}
