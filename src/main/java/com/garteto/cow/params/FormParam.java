/*
 * Request object holding a single modulesType string and nothing else.
 */
package com.garteto.cow.params;

public class FormParam {
    public String modulesType;
}
