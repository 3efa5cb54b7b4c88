/*
 * Pairs a record id with an integer isCompleted value.
 */
package com.garteto.cow.params;

public class UpdateLockStateParams {
    public String id;
    public int isCompleted;
}
