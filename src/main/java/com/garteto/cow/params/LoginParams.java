/*
 * Holds the user name and password that login encodes and sends.
 */
package com.garteto.cow.params;

public class LoginParams {
    public String userName;
    public String password;
}
