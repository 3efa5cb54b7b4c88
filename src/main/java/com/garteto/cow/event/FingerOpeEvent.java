/*
 * Event carrying a fingerprint action type, registration result and finger count.
 */
package com.garteto.cow.event;

public class FingerOpeEvent {

    public int type;  //0为采集指纹，1为验证指纹

    public boolean registerSuccess;  //注册指纹后传输数据
    public int fingerNum;  //注册后的指纹数量
}
