/*
 * Holds company, phone and question fields that commitTechnologyZ encodes and sends.
 */
package com.garteto.cow.params;

public class CommitTechnologyZParams {
    public String companyId;
    public String companyName;
    public String questionDesc;
    public String tel;
}
