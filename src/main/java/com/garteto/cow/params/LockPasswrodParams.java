/*
 * Request object holding only a mac string for lock password lookups.
 */
package com.garteto.cow.params;

public class LockPasswrodParams {
    public String mac;
}
