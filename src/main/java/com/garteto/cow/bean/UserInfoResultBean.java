/*
 * Envelope whose data payload is a UserInfoBean holding the name and mobile number.
 */
package com.garteto.cow.bean;

public class UserInfoResultBean extends BaseBean<UserInfoBean> {

}
