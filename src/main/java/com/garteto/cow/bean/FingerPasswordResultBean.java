/*
 * Envelope whose data payload is a FingerPasswordInfoBean holding the lock password.
 */
package com.garteto.cow.bean;

public class FingerPasswordResultBean extends BaseBean<FingerPasswordInfoBean> {

   

}
