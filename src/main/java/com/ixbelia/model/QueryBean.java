/*
 * Query result holding a name, two money strings, a transaction time and a list of Detail rows.
 * These are set only through the constructor, since there are no setters.
 */
package com.ixbelia.model;

import java.util.List;

public class QueryBean {
    private String name;
    private String money;
    private String lyMoney;
    private String transTime;
    /**
     * Stored by reference as passed, and getList returns that same list. Changes made through
     * either side are seen by the other. It is null after the no-argument constructor.
     */
    private List<Detail> list;

    public QueryBean() {
    }

    public QueryBean(String name, String money, String lyMoney, String transTime, List<Detail> list) {
        this.name = name;
        this.money = money;
        this.lyMoney = lyMoney;
        this.transTime = transTime;
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }

    public String getLyMoney() {
        return lyMoney;
    }

    public String getTransTime() {
        return transTime;
    }

    public List<Detail> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "QueryBean{" +
                "name='" + name + '\'' +
                ", money='" + money + '\'' +
                ", ly_money='" + lyMoney + '\'' +
                ", transTime='" + transTime + '\'' +
                ", list=" + list +
                '}';
    }

    /**
     * An inner class, not a static one, so each Detail needs an enclosing QueryBean and is created
     * as outer.new Detail(...). Only time and state can be read back.
     */
    public class Detail{
        private String time;
        private String state;
        private String amount;
        private String fee;
        private String remark;

        public Detail(String time, String state, String amount, String fee, String remark) {
            this.time = time;
            this.state = state;
            this.amount = amount;
            this.fee = fee;
            this.remark = remark;
        }

        public String getTime() {
            return time;
        }

        public String getState() {
            return state;
        }
    }
}
