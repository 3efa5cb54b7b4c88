/*
 * Pairs a record id with an integer status value.
 */
package com.garteto.cow.params;

public class UpdateTaskParams {
    public String id;
    public int status;
}
