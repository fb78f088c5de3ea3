/*
 * Holds a request tagged TransType "1000" with a phone number and a caller-given int Type. The
 * full constructor also fixes OperaType to 2. Getters and setters cover every field except the
 * time span, which only that constructor sets.
 */
package com.ixbelia.model;

import java.io.Serializable;

public class SendMsgOfForget implements Serializable {
    private String TransType;
    private String TransKey;
    private String PhoneNumber;
    /**
     * An int, so it stays 0 after the no-argument constructor until setType is called.
     */
    private int Type;
    private int OperaType;
    private long TrasnTimeSpan;

    public SendMsgOfForget() {
    }

    /**
     * Example: new SendMsgOfForget(key, phone, 1, ts) gives TransType "1000", Type 1 and OperaType
     * 2. A different OperaType needs setOperaType afterwards.
     */
    public SendMsgOfForget(String transKey, String phoneNumber, int type, long trasnTimeSpan) {
        TransType = "1000";
        TransKey = transKey;
        PhoneNumber = phoneNumber;
        Type = type;
        OperaType = 2;
        TrasnTimeSpan = trasnTimeSpan;
    }

    public int getOperaType() {
        return OperaType;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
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

    public void setOperaType(int operaType) {
        OperaType = operaType;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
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
        return "SendMsgOfForget{" +
                "TransType='" + TransType + '\'' +
                ", TransKey='" + TransKey + '\'' +
                ", PhoneNumber='" + PhoneNumber + '\'' +
                ", OperaType=" + OperaType +
                ", Type=" + Type +
                '}';
    }
}
