/*
 * Serializable legend whose data list holds the label strings.
 */
package com.garteto.cow.bean;

import java.io.Serializable;
import java.util.List;

public class LegendBean implements Serializable {
    public List<String> data;
}
