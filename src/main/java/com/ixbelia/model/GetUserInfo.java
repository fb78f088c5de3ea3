/*
 * Holds a merchant data request. The three-argument constructor fixes TransType to "1017" and
 * stores the key, merchant number and time span.
 */
package com.ixbelia.model;

import java.io.Serializable;

public class GetUserInfo implements Serializable {
    private String TransType;
    private String TransKey;
    private String MerchantNo;
    /**
     * Only the constructor writes it. The accessors and toString leave it out, so the printed form
     * shows only TransType, TransKey and MerchantNo.
     */
    private long TrasnTimeSpan;

    /**
     * Leaves the strings null. There is no setter for TrasnTimeSpan, so objects built this way
     * keep it at 0.
     */
    public GetUserInfo() {
    }

    public GetUserInfo(String transKey, String merchantNo, long trasnTimeSpan) {
        TransType = "1017";
        TransKey = transKey;
        MerchantNo = merchantNo;
        TrasnTimeSpan = trasnTimeSpan;
    }

    public String getMerchantNo() {
        return MerchantNo;
    }

    public String getTransKey() {
        return TransKey;
    }

    public String getTransType() {
        return TransType;
    }

    public void setMerchantNo(String merchantNo) {
        MerchantNo = merchantNo;
    }

    public void setTransKey(String transKey) {
        TransKey = transKey;
    }

    public void setTransType(String transType) {
        TransType = transType;
    }

    @Override
    public String toString() {
        return "GetUserInfo{" +
                "TransType='" + TransType + '\'' +
                ", TransKey='" + TransKey + '\'' +
                ", MerchantNo='" + MerchantNo + '\'' +
                '}';
    }
}
