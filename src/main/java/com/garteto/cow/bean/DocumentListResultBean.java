/*
 * Extends the raw envelope, so data is untyped; the article page travels in the separate page
 * field.
 */
package com.garteto.cow.bean;

public class DocumentListResultBean extends BaseBean {

    public DocumentListInfoBean page;
}
