/*
 * Stand-in for the eID card SDK (com.eidlink.sdk) in this project: an error of the card.
 */
package com.eidlink.sdk;

public class EidCardException extends Exception {

    private final int errorCode;
    private final String errorDetail;

    public EidCardException(int errorCode, String errorDetail) {
        super(errorCode + " " + errorDetail);
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
