/*
 * Request object carrying only an id string, with no other fields.
 */
package com.garteto.cow.params;

public class CommonParams {
    public String id;
}
