/*
 * Holds one transaction row: icon type, type, out_trans_out, pay time, money, tip, merchant name,
 * phone, skr and pay type, all strings with getters and setters. Values are set all at once by the
 * ten-argument constructor or one by one through setters. Nothing converts or checks them, so
 * money and time stay in whatever string form callers give.
 */
package com.ixbelia.model;

import java.io.Serializable;

public class Trans implements Serializable{
    private String iconType;
    private String type;
    private String out_trans_out;
    private String pay_time;
    private String pay_money;
    private String pay_tip;
    private String MerchantName;
    private String phone;
    private String skr;
    private String payType;

    /**
     * Leaves all ten fields null until the setters fill them.
     */
    public Trans() {
    }

    /**
     * Ten String parameters in a row, in the order iconType, type, out_trans_out, pay_time,
     * pay_money, pay_tip, merchantName, phone, skr, payType. The compiler cannot catch swapped
     * arguments, such as pay_time passed where pay_money belongs.
     */
    public Trans(String iconType, String type, String out_trans_out, String pay_time, String pay_money, String pay_tip, String merchantName, String phone, String skr, String payType) {
        this.iconType = iconType;
        this.type = type;
        this.out_trans_out = out_trans_out;
        this.pay_time = pay_time;
        this.pay_money = pay_money;
        this.pay_tip = pay_tip;
        MerchantName = merchantName;
        this.phone = phone;
        this.skr = skr;
        this.payType = payType;
    }

    public String getIconType() {
        return iconType;
    }

    public String getMerchantName() {
        return MerchantName;
    }

    public String getOut_trans_out() {
        return out_trans_out;
    }

    public String getPayType() {
        return payType;
    }

    public String getPay_money() {
        return pay_money;
    }

    public String getPay_time() {
        return pay_time;
    }

    public String getPay_tip() {
        return pay_tip;
    }

    public String getPhone() {
        return phone;
    }

    public String getSkr() {
        return skr;
    }

    public String getType() {
        return type;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public void setMerchantName(String merchantName) {
        MerchantName = merchantName;
    }

    public void setOut_trans_out(String out_trans_out) {
        this.out_trans_out = out_trans_out;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPay_money(String pay_money) {
        this.pay_money = pay_money;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public void setPay_tip(String pay_tip) {
        this.pay_tip = pay_tip;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSkr(String skr) {
        this.skr = skr;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Prints eight of the ten fields, leaving out skr and payType. Two rows that differ only in
     * those fields print the same.
     */
    @Override
    public String toString() {
        return "Trans{" +
                "iconType='" + iconType + '\'' +
                ", type='" + type + '\'' +
                ", out_trans_out='" + out_trans_out + '\'' +
                ", pay_time='" + pay_time + '\'' +
                ", pay_money='" + pay_money + '\'' +
                ", pay_tip='" + pay_tip + '\'' +
                ", MerchantName='" + MerchantName + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
