/*
 * Carries one message entry: ID, phone number, title, merchant number, content, a notify-all flag
 * and a notify time, each a string with a getter and setter. It is built empty and filled through
 * setters, or filled all at once through the seven-argument constructor. Unlike most beans here it
 * does not override toString, so printing it shows Object's default class name and hash form.
 */
package com.ixbelia.model;

import java.io.Serializable;

public class InfoBean implements Serializable {
    private String ID;
    private String phoneNo;
    private String messTitle;
    private String merchantNo;
    private String messContent;
    /**
     * Kept as a string rather than a boolean, so the allowed values are whatever callers store;
     * nothing here checks them.
     */
    private String isNotifyAll;
    private String NotifyTime;

    public InfoBean(){}

    /**
     * Seven String parameters in field order. The compiler cannot catch swapped arguments, for
     * example a title passed where merchantNo belongs.
     */
    public InfoBean(String ID, String phoneNo, String messTitle, String merchantNo, String messContent, String isNotifyAll, String notifyTime) {
        this.ID = ID;
        this.phoneNo = phoneNo;
        this.messTitle = messTitle;
        this.merchantNo = merchantNo;
        this.messContent = messContent;
        this.isNotifyAll = isNotifyAll;
        NotifyTime = notifyTime;
    }

    public String getID() {
        return ID;
    }

    public String getIsNotifyAll() {
        return isNotifyAll;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public String getMessContent() {
        return messContent;
    }

    public String getMessTitle() {
        return messTitle;
    }

    public String getNotifyTime() {
        return NotifyTime;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setIsNotifyAll(String isNotifyAll) {
        this.isNotifyAll = isNotifyAll;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public void setMessContent(String messContent) {
        this.messContent = messContent;
    }

    public void setMessTitle(String messTitle) {
        this.messTitle = messTitle;
    }

    public void setNotifyTime(String notifyTime) {
        NotifyTime = notifyTime;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

}
