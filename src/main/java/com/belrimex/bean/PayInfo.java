package com.belrimex.bean;

import java.io.Serializable;

/**
 * Payment data for an order created by mall/addOrder or mall/toPay: the order id, the amount to
 * pay in RMB and the URL the payment service reports the result to.
 */
public class PayInfo implements Serializable {
    private String id;
    private String money;
    private String backUrl;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getMoney() {
        return money;
    }
    public void setMoney(String money) {
        this.money = money;
    }
    public String getBackUrl() {
        return backUrl;
    }
    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }
}
