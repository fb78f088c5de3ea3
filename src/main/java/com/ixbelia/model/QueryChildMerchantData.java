/*
 * Holds a child merchant's number, name, password and phone number, set only through the
 * constructor. The class declares no accessors or setters.
 */
package com.ixbelia.model;

import java.io.Serializable;

public class QueryChildMerchantData implements Serializable{
    private String MerchantNo;
    private String Name;
    private String Password;
    private String PhoneNumber;

    public QueryChildMerchantData(){}

    public QueryChildMerchantData(String merchantNo, String name, String password, String phoneNumber) {
        MerchantNo = merchantNo;
        Name = name;
        Password = password;
        PhoneNumber = phoneNumber;
    }
}
