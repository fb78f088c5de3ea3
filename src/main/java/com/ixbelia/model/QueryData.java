/*
 * Holds query requests of several kinds in one class. Each constructor fills a different subset of
 * the sixteen fields, and unset fields stay null or 0. Four constructors fix TransType ("1036"
 * twice, "1028" and "1012"); the rest take it from the caller. Paging uses PageSize and CurPage,
 * and date ranges use StartDate and EndDate as plain strings.
 */
package com.ixbelia.model;

import java.io.Serializable;

public class QueryData implements Serializable{
    private String PostMoney;
    private String TransType;
    private String TransKey;
    private String ChildMerchantID;
    private String MerchantNo;
    private int PageSize;
    private int CurPage;
    private String StartDate;
    private String EndDate;
    private long TrasnTimeSpan;
    private String Type;
    private String MerchantName;
    private String PhoneNo;
    private String ChildMerchant;
    private String ID;
    private String FrozenState;
    /**
     * Leaves all fields null or 0. Setters cover only eight fields: paging, dates, merchant, type,
     * key and TransType.
     */
    public QueryData(){}

    /**
     * Fixes TransType to "1036" and TransKey to a fixed string instead of taking a key.
     * TrasnTimeSpan stays 0 and Type stays null.
     */
    public QueryData(String childMerchantId, String merchantNo, int pageSize, int curPage) {
        TransType = "1036";
        TransKey = "TRANS_KEY_PLACEHOLDER";
        ChildMerchantID = childMerchantId;
        MerchantNo = merchantNo;
        PageSize = pageSize;
        CurPage = curPage;
    }

    /**
     * Paged date-range query with TransType "1028". Type and ChildMerchantID stay null.
     */
    public QueryData(String transKey, String merchantNo, int pageSize, int curPage, String startDate, String endDate, long trasnTimeSpan) {
        TransType = "1028";
        TransKey = transKey;
        MerchantNo = merchantNo;
        PageSize = pageSize;
        CurPage = curPage;
        StartDate = startDate;
        EndDate = endDate;
        TrasnTimeSpan = trasnTimeSpan;
    }

    /**
     * Sets only TransType, TransKey and MerchantNo. Paging and the time span stay 0.
     */
    public QueryData(String transType, String transKey, String merchantNo) {
        TransType = transType;
        TransKey = transKey;
        MerchantNo = merchantNo;
    }

    /**
     * Paged query without dates, with TransType from the caller. StartDate and EndDate stay null.
     */
    public QueryData(String transType, String transKey, String merchantNo, int pageSize, int curPage, long trasnTimeSpan) {
        TransType = transType;
        TransKey = transKey;
        MerchantNo = merchantNo;
        PageSize = pageSize;
        CurPage = curPage;
        TrasnTimeSpan = trasnTimeSpan;
    }

    /*
    * 1012
    * */
    public QueryData(String transKey, String type, String merchantNo, int pageSize, int curPage, String startDate, String endDate, long trasnTimeSpan) {
        // Type comes from the second argument, after the key. For example, new QueryData(key, "1",
        // merchantNo, 10, 1, start, end, ts) gives TransType "1012", Type "1", PageSize 10 and
        // CurPage 1.
        TransType = "1012";
        TransKey = transKey;
        MerchantNo = merchantNo;
        PageSize = pageSize;
        CurPage = curPage;
        StartDate = startDate;
        EndDate = endDate;
        Type = type;
        ChildMerchantID = null;
        TrasnTimeSpan = trasnTimeSpan;
    }

    /**
     * Takes the same arguments as the "1012" constructor plus childMerchantId before the time
     * span, with TransType fixed to "1036". Adding or dropping that one string changes which
     * request type is built.
     */
    public QueryData(String transKey, String type, String merchantNo,int pageSize, int curPage, String startDate, String endDate, String childMerchantId, long trasnTimeSpan) {
        TransType = "1036";
        TransKey = transKey;
        PageSize = pageSize;
        MerchantNo = merchantNo;
        Type = type;
        CurPage = curPage;
        StartDate = startDate;
        EndDate = endDate;
        ChildMerchantID = childMerchantId;
        TrasnTimeSpan = trasnTimeSpan;
    }

    /**
     * Adds MerchantName and PhoneNo to a paged date query, with TransType from the caller. Type
     * and ChildMerchantID stay null.
     */
    public QueryData(String transType, String transKey,String merchantNo,String merchantName, int pageSize, int curPage, String startDate, String endDate, String phoneNo, long trasnTimeSpan) {
        TransType = transType;
        TransKey = transKey;
        MerchantNo = merchantNo;
        MerchantName = merchantName;
        PageSize = pageSize;
        CurPage = curPage;
        StartDate = startDate;
        EndDate = endDate;
        PhoneNo = phoneNo;
        TrasnTimeSpan = trasnTimeSpan;
    }

    /**
     * The third argument goes to ChildMerchant, a field separate from ChildMerchantID, and the
     * fourth is the merchant number.
     */
    public QueryData(String transType, String transKey, String childMerchant,String merchantNo,long trasnTimeSpan) {
        TransType = transType;
        TransKey = transKey;
        ChildMerchant = childMerchant;
        MerchantNo = merchantNo;
        TrasnTimeSpan = trasnTimeSpan;
    }

    /**
     * Has one more String than the overload above, but here the third argument is the merchant
     * number and the fourth the ID. Shifting by one argument selects the other constructor and
     * fills different fields.
     */
    public QueryData(String transType, String transKey, String merchantNo,String id,String frozenState,long trasnTimeSpan) {
        TransType = transType;
        TransKey = transKey;
        MerchantNo = merchantNo;
        ID = id;
        FrozenState = frozenState;
        TrasnTimeSpan = trasnTimeSpan;
    }

    public int getCurPage() {
        return CurPage;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getMerchantNo() {
        return MerchantNo;
    }

    public int getPageSize() {
        return PageSize;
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

    public String getType() {
        return Type;
    }

    public void setCurPage(int curPage) {
        CurPage = curPage;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public void setMerchantNo(String merchantNo) {
        MerchantNo = merchantNo;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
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

    public void setType(String type) {
        Type = type;
    }

    /**
     * Prints only TransType, TransKey and MerchantNo. Queries that differ in page, dates or
     * filters print the same.
     */
    @Override
    public String toString() {
        return "QueryData{" +
                "TransType='" + TransType + '\'' +
                ", TransKey='" + TransKey + '\'' +
                ", MerchantNo='" + MerchantNo + '\'' +
                '}';
    }
}
