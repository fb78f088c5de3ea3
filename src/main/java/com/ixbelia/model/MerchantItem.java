/*
 * Holds one list row whose four values are fixed in the constructor and exposed only through
 * getters, with no setters.
 */
package com.ixbelia.model;

/**
 * 我的商户列表中的一行: 序号、手机号、名称、加入时间
 */
public class MerchantItem {

    private int no;
    private String phone;
    private String name;
    private String time;

    public MerchantItem(int no, String phone, String name, String time) {
        this.no = no;
        this.phone = phone;
        this.name = name;
        this.time = time;
    }

    public int getNo() {
        return no;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }
}
