/*
 * Envelope carrying LoginInfoBean as data, with its own top-level token and id fields beside it.
 */
package com.garteto.cow.bean;

public class LoginResultBean extends BaseBean<LoginInfoBean> {

    public String token;
    public String id;
}
