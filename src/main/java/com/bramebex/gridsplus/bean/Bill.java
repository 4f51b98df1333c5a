/*
 * Holds one expense line item as four strings, each with a plain getter and setter, with no
 * validation or conversion.
 */
package com.bramebex.gridsplus.bean;

/**
 * 报销单的一笔明细 (form 44 "datas").
 */
public class Bill {

    /**
     * money is kept as text, so any arithmetic on amounts must parse it first.
     */
    private String money;
    private String reason;
    private String createdate;
    private String number;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
