/*
 * Holds a request with a user name or phone number, a password and int type codes. The constructor
 * taking an int type and a long time span fixes TransType to "1003" and AppType to 1. The others
 * take TransType from the caller, and the phone-number form fills PhoneNumber instead of UserName.
 */
package com.ixbelia.model;

import java.io.Serializable;

public class User implements Serializable {
    private String TransType;
    private String TransKey;
    private String UserName;
    private String Pwd;
    private int Type;
    /**
     * Only the "1003" constructor sets it; otherwise it stays 0, and it has no accessor.
     */
    private int AppType;
    private long TrasnTimeSpan;
    private String PhoneNumber;

    public User() {
    }

    public User(String transKey, String userName, String pwd, int type, long trasnTimeSpan) {
        TransType = "1003";
        TransKey = transKey;
        UserName = userName;
        Pwd = pwd;
        Type = type;
        AppType = 1;
        TrasnTimeSpan = trasnTimeSpan;
    }


    public User(String transType, String transKey, String userName, String pwd, int type) {
        TransType = transType;
        TransKey = transKey;
        UserName = userName;
        Pwd = pwd;
        Type = type;
    }

    /**
     * Differs from the constructor above only in having a long last parameter instead of an int.
     * An int argument selects the one above, and a long selects this one. This form leaves
     * UserName null and Type 0.
     */
    public User(String transType, String transKey, String phoneNumber, String pwd, long trasnTimeSpan) {
        TransType = transType;
        TransKey = transKey;
        PhoneNumber = phoneNumber;
        Pwd = pwd;
        TrasnTimeSpan = trasnTimeSpan;
    }

    public String getPwd() {
        return Pwd;
    }

    public String getTransKey() {
        return TransKey;
    }

    public String getTransType() {
        return TransType;
    }

    public int getType() {
        return Type;
    }

    public String getUserName() {
        return UserName;
    }

    public void setPwd(String pwd) {
        Pwd = pwd;
    }

    public void setTransKey(String transKey) {
        TransKey = transKey;
    }

    public void setTransType(String transType) {
        TransType = transType;
    }

    public void setType(int type) {
        Type = type;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    @Override
    public String toString() {
        return "User [TransType=" + TransType + ", TransKey=" + TransKey + ", UserName="
                + UserName + ", Pwd=" + Pwd + "]";
    }

}
