/*
 * Holds a request with phone number and code fields. The constructor that takes a time span fixes
 * TransType to "1001". The other four-argument constructor takes TransType from the caller and
 * leaves TrasnTimeSpan at 0.
 */
package com.ixbelia.model;

import java.io.Serializable;

public class Check implements Serializable {
    private String TransType;
    private String TransKey;
    private String PhoneNumber;
    private String Code;
    /**
     * Only the time-span constructor writes it; otherwise the long keeps its default of 0. No
     * accessor or toString exposes it.
     */
    private long TrasnTimeSpan;

    public Check() {
    }

    public Check(String transKey, String phoneNumber, String code, long trasnTimeSpan) {
        this.TransType = "1001";
        this.TransKey = transKey;
        this.PhoneNumber = phoneNumber;
        this.Code = code;
        this.TrasnTimeSpan = trasnTimeSpan;
    }

    /**
     * Java picks this overload only when the last argument is a String. Passing a long as the last
     * argument selects the constructor that fixes TransType instead.
     */
    public Check(String transType, String transKey, String phoneNumber, String code) {
        TransType = transType;
        TransKey = transKey;
        PhoneNumber = phoneNumber;
        Code = code;
    }

    public String getCode() {
        return Code;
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

    public void setCode(String code) {
        Code = code;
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

    @Override
    public String toString() {
        return "Check [TransType=" + TransType + ", TransKey=" + TransKey + ", PhoneNumber=" + PhoneNumber + ", Code=" + Code + "]";
    }

}
