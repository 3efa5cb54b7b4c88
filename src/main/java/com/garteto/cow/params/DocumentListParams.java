/*
 * Adds an article title string to the inherited page and limit.
 */
package com.garteto.cow.params;

public class DocumentListParams extends PagePrams {
    public String articleTitle;
}
