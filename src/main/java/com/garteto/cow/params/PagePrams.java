/*
 * Shared paging fields, page and limit, extended by several request objects.
 */
package com.garteto.cow.params;

public class PagePrams {
    public int page;
    public int limit;
}
