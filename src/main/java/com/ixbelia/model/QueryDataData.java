/*
 * Holds a merchant request with a caller-given TransType, key, merchant number and time span. The
 * five-argument constructor also sets a PostMoney amount string. There are no accessors, so fields
 * are written only at construction.
 */
package com.ixbelia.model;

import java.io.Serializable;

public class QueryDataData implements Serializable {
    private String TransType;
    private String TransKey;
    private String MerchantNo;
    private long TrasnTimeSpan;
    private String PostMoney;
    public QueryDataData(){}

    public QueryDataData(String transType, String transKey, String merchantNo, long trasnTimeSpan) {
        TransType = transType;
        TransKey = transKey;
        MerchantNo = merchantNo;
        TrasnTimeSpan = trasnTimeSpan;
    }

    public QueryDataData(String transType, String transKey, String merchantNo, String postMoney, long trasnTimeSpan) {
        TransType = transType;
        TransKey = transKey;
        MerchantNo = merchantNo;
        PostMoney = postMoney;
        TrasnTimeSpan = trasnTimeSpan;
    }

    /**
     * Leaves out TrasnTimeSpan. PostMoney prints as null when the four-argument constructor was
     * used.
     */
    @Override
    public String toString() {
        return "QueryDataData{" +
                "TransType='" + TransType + '\'' +
                ", TransKey='" + TransKey + '\'' +
                ", MerchantNo='" + MerchantNo + '\'' +
                ", PostMoney='" + PostMoney + '\'' +
                '}';
    }
}
