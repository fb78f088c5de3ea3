/*
 * Holds a password request with new and old password strings, two int type codes and a time span.
 * Three constructors fill different fields. One fixes TransType to "1013" and sets PhoneNo. One
 * takes TransType from the caller and has no time span. The third takes TransType from the caller,
 * stores the phone in PhoneNumber instead of PhoneNo, and leaves Type and OperaType at 0.
 */
package com.ixbelia.model;

import java.io.Serializable;

public class Pwd implements Serializable {
    private String TransType;
    private String TransKey;
    /**
     * PhoneNo and PhoneNumber are separate fields. Which one holds the phone depends on the
     * constructor used, and only PhoneNo has a getter and setter.
     */
    private String PhoneNo;
    private String NewPwd;
    private String OldPwd;
    private int Type;
    private int OperaType;
    private long TrasnTimeSpan;
    /**
     * Written only by the six-argument constructor. It has no getter or setter, so toString is the
     * only place it is read.
     */
    private String PhoneNumber;

    public Pwd() {
    }

    public Pwd(String transKey, String phoneNo, String newPwd, String oldPwd, int type, int operaType, long trasnTimeSpan) {
        TransType = "1013";
        TransKey = transKey;
        PhoneNo = phoneNo;
        NewPwd = newPwd;
        OldPwd = oldPwd;
        Type = type;
        OperaType = operaType;
        TrasnTimeSpan = trasnTimeSpan;
    }

    /**
     * Leaves TrasnTimeSpan at 0 and PhoneNumber null.
     */
    public Pwd(String transType, String transKey, String phoneNo, String newPwd, String oldPwd, int type, int operaType) {
        TransType = transType;
        TransKey = transKey;
        PhoneNo = phoneNo;
        NewPwd = newPwd;
        OldPwd = oldPwd;
        Type = type;
        OperaType = operaType;
    }

    /**
     * Both int codes stay 0 and PhoneNo stays null here, so getPhoneNo returns null for objects
     * built this way.
     */
    public Pwd(String transType, String transKey, String phoneNumber, String newPwd, String oldPwd, long trasnTimeSpan) {
        TransType = transType;
        TransKey = transKey;
        PhoneNumber = phoneNumber;
        NewPwd = newPwd;
        OldPwd = oldPwd;
        TrasnTimeSpan = trasnTimeSpan;
    }

    public String getNewPwd() {
        return NewPwd;
    }

    public String getOldPwd() {
        return OldPwd;
    }

    public int getOperaType() {
        return OperaType;
    }

    public String getPhoneNo() {
        return PhoneNo;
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

    public void setNewPwd(String newPwd) {
        NewPwd = newPwd;
    }

    public void setOldPwd(String oldPwd) {
        OldPwd = oldPwd;
    }

    public void setOperaType(int operaType) {
        OperaType = operaType;
    }

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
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

    @Override
    public String toString() {
        return "Pwd{" +
                "TransType='" + TransType + '\'' +
                ", TransKey='" + TransKey + '\'' +
                ", PhoneNo='" + PhoneNo + '\'' +
                ", PhoneNumber='" + PhoneNumber + '\'' +
                ", NewPwd='" + NewPwd + '\'' +
                ", OldPwd='" + OldPwd + '\'' +
                ", Type=" + Type +
                ", OperaType=" + OperaType +
                '}';
    }
}
