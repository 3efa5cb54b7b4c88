/*
 * Serializable name and id pair with a selection flag that defaults to false.
 */
package com.garteto.cow.bean;

import java.io.Serializable;

public class CommonSimpleBean implements Serializable {
    public String name;
    public String id;
    public boolean isSelected;//是否被点击
}
