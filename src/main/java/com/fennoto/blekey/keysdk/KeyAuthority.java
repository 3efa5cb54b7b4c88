/*
 * Plain holder of the values an authority carries; each field is read and written only through its
 * getter and setter, with no checks on ranges or formats.
 */
package com.fennoto.blekey.keysdk;

/**
 * The authority written to the key: id, passwords, work mode and time window.
 */
public class KeyAuthority {
    private int authorityID;
    private String password;
    private int workmode;
    /**
     * The two time bounds start as empty strings rather than null, so their getters return a
     * non-null string until a setter is given null; password starts as null.
     */
    private String starttime = "";
    private String endtime = "";

    public int getAuthorityID() {
        return authorityID;
    }

    public void setAuthorityID(int authorityID) {
        this.authorityID = authorityID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getWorkmode() {
        return workmode;
    }

    public void setWorkmode(int workmode) {
        this.workmode = workmode;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }
}
