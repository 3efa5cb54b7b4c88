/*
 * Adds a video name string to the inherited page and limit.
 */
package com.garteto.cow.params;

public class OnlineCoursesParams extends PagePrams {
    public String videoName;
}
