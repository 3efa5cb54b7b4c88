/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.garteto.cow.bean;

public class UploadFileResultBean {

}
