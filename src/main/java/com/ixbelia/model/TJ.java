/*
 * Holds a date-range request for a merchant and a child merchant id. The time-span constructor
 * fixes TransType to "1029". The other constructor takes TransType from the caller and leaves the
 * time span at 0. Every field except the time span has a getter and setter and appears in
 * toString.
 */
package com.ixbelia.model;

import java.io.Serializable;

public class TJ implements Serializable {
    private String TransType;
    private String TransKey;
    /**
     * Dates are plain strings; nothing here checks their format or that the start comes before the
     * end.
     */
    private String StartDate;
    private String EndDate;
    private String MerchantNo;
    /**
     * Spelled ChildMechantId, unlike QueryData's ChildMerchantID, and the accessor names follow
     * this spelling. Code that copies between the two classes must map the names by hand.
     */
    private String ChildMechantId;
    private long TrasnTimeSpan;

    public TJ() {
    }

    public TJ(String transKey, String startDate, String endDate, String merchantNo, String childMechantId, long trasnTimeSpan) {
        TransType = "1029";
        TransKey = transKey;
        StartDate = startDate;
        EndDate = endDate;
        MerchantNo = merchantNo;
        ChildMechantId = childMechantId;
        TrasnTimeSpan = trasnTimeSpan;
    }

    /**
     * TransType comes first and there is no time span. For example, new TJ("1029", key, s, e, m,
     * c) matches the fixed-code constructor's fields, except that TrasnTimeSpan stays 0.
     */
    public TJ(String transType, String transKey, String startDate, String endDate, String merchantNo, String childMechantId) {
        TransType = transType;
        TransKey = transKey;
        StartDate = startDate;
        EndDate = endDate;
        MerchantNo = merchantNo;
        ChildMechantId = childMechantId;
    }

    public String getChildMechantId() {
        return ChildMechantId;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getMerchantNo() {
        return MerchantNo;
    }

    public String getStartDate() {
        return StartDate;
    }

    public String getTransKey() {
        return TransKey;
    }

    public String getTransType() {
        return TransType;
    }

    public void setChildMechantId(String childMechantId) {
        ChildMechantId = childMechantId;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public void setMerchantNo(String merchantNo) {
        MerchantNo = merchantNo;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public void setTransKey(String transKey) {
        TransKey = transKey;
    }

    public void setTransType(String transType) {
        TransType = transType;
    }

    @Override
    public String toString() {
        return "TJ{" +
                "TransType='" + TransType + '\'' +
                ", TransKey='" + TransKey + '\'' +
                ", StartDate='" + StartDate + '\'' +
                ", EndDate='" + EndDate + '\'' +
                ", MerchantNo='" + MerchantNo + '\'' +
                ", ChildMechantId='" + ChildMechantId + '\'' +
                '}';
    }
}
