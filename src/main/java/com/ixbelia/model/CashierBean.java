/*
 * Carries one cashier record: ID, merchant number, name, password, phone number and a frozen
 * state, all kept as strings with getters and setters. The two constructors differ only in whether
 * FrozenState is filled; the five-argument one leaves it null.
 */
package com.ixbelia.model;

import java.io.Serializable;

/**
 * 收银员bean
 */
public class CashierBean implements Serializable {
    private String ID;
    private String MerchantNo;
    private String Name;
    private String Password;
    private String PhoneNumber;
    /**
     * Stored as a string, not a boolean, so its allowed values are whatever callers put in. It is
     * null after the no-argument or five-argument constructor until setFrozenState is called.
     */
    private String FrozenState;

    /**
     * Leaves every field null, so the record is filled through the setters.
     */
    public CashierBean(){}

    public CashierBean(String ID, String merchantNo, String name, String password, String phoneNumber) {
        this.ID = ID;
        MerchantNo = merchantNo;
        Name = name;
        Password = password;
        PhoneNumber = phoneNumber;
    }

    public CashierBean(String ID, String merchantNo, String name, String password, String phoneNumber, String frozenState) {
        this.ID = ID;
        MerchantNo = merchantNo;
        Name = name;
        Password = password;
        PhoneNumber = phoneNumber;
        FrozenState = frozenState;
    }

    public String getFrozenState() {
        return FrozenState;
    }

    public String getID() {
        return ID;
    }

    public String getMerchantNo() {
        return MerchantNo;
    }

    public String getName() {
        return Name;
    }

    public String getPassword() {
        return Password;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setFrozenState(String frozenState) {
        FrozenState = frozenState;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setMerchantNo(String merchantNo) {
        MerchantNo = merchantNo;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    /**
     * Prints five of the six fields. FrozenState is not printed, so two beans that differ only in
     * frozen state give the same text.
     */
    @Override
    public String toString() {
        return "CashierBean{" +
                "ID='" + ID + '\'' +
                ", MerchantNo='" + MerchantNo + '\'' +
                ", Name='" + Name + '\'' +
                ", Password='" + Password + '\'' +
                ", PhoneNumber='" + PhoneNumber + '\'' +
                '}';
    }
}
