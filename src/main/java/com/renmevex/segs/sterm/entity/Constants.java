/*
 * String identifiers for three key kinds, where each constant's value equals its own name.
 */
package com.renmevex.segs.sterm.entity;

public class Constants {


    //安排密钥
    public static final String ORGKEY = "ORGKEY";

    //操作密钥
    public static final String OPTKEY = "OPTKEY";

    //超级组织密钥
    public static final String SUPKEY = "SUPKEY";



}
