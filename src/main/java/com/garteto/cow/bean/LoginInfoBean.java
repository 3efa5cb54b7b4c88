/*
 * Signed-in user record holding the ids, names, mobile, office, token, key and user type.
 */
package com.garteto.cow.bean;

public class LoginInfoBean {

    public String id;
    public String username;
    public String realname;
    public String mobile;
    public String officeId;
    public String token;
    public String key;
    public String userType;

}
