/*
 * Holds the fields of a request tagged with TransType "1022". The full constructor fixes TransType
 * to "1022" and Type to "2", and copies the caller's key, version number and time span. All fields
 * are plain mutable state with setters, and the class is Serializable.
 */
package com.ixbelia.model;

import java.io.Serializable;

public class AppUpdateCheck implements Serializable {
    private String TransType;
    private String TransKey;
    private String Type;
    private String VersionNumber;
    /**
     * Only the three-argument constructor writes it. No getter or setter reads or changes it, and
     * toString leaves it out.
     */
    private long TrasnTimeSpan;

    public AppUpdateCheck() {
    }

    /**
     * The caller supplies only key, version and time span; the two codes are fixed here, so
     * changing them afterwards needs setTransType or setType.
     */
    public AppUpdateCheck(String transKey, String versionNumber, long trasnTimeSpan) {
        TransType = "1022";
        TransKey = transKey;
        Type = "2";
        VersionNumber = versionNumber;
        TrasnTimeSpan = trasnTimeSpan;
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

    public String getVersionNumber() {
        return VersionNumber;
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

    public void setVersionNumber(String versionNumber) {
        VersionNumber = versionNumber;
    }

    @Override
    public String toString() {
        return "AppUpdateCheck{" +
                "TransType='" + TransType + '\'' +
                ", TransKey='" + TransKey + '\'' +
                ", Type='" + Type + '\'' +
                ", VersionNumber='" + VersionNumber + '\'' +
                '}';
    }
}
