/*
 * Adds a district-ordering flag to the inherited page and limit fields.
 */
package com.garteto.cow.params;

public class AreaTaskListParams extends PagePrams {
    public String isOrderByDistrict;
}
