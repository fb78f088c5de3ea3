/*
 * Read-only record of one earning row: a time, a state and two money amounts, all strings. They
 * are set once through the constructor because there are no setters. toString labels them as
 * EarningRecordBean with tx_money and js_money.
 */
package com.ixbelia.model;

public class EarningRecord {

    private String time;
    private String state;
    private String txMoney;
    private String jsMoney;

    /**
     * Leaves all four fields null, and with no setters they stay null.
     */
    public EarningRecord() {
    }

    public EarningRecord(String time, String state, String txMoney, String jsMoney) {
        this.time = time;
        this.state = state;
        this.txMoney = txMoney;
        this.jsMoney = jsMoney;
    }

    public String getTime() {
        return time;
    }

    public String getState() {
        return state;
    }

    public String getTxMoney() {
        return txMoney;
    }

    public String getJsMoney() {
        return jsMoney;
    }

    @Override
    public String toString() {
        return "EarningRecordBean{" +
                "time='" + time + '\'' +
                ", state='" + state + '\'' +
                ", tx_money='" + txMoney + '\'' +
                ", js_money='" + jsMoney + '\'' +
                '}';
    }
}
