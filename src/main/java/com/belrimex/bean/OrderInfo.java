/*
 * Carries one gold-mall order from the list and detail replies to the screens. Because it is
 * Serializable, it can be passed as an intent extra. Every field is a string, so numeric fields
 * such as state, num, coin and cash must be parsed by whoever reads them, and a field the reply
 * leaves out stays null.
 */
package com.belrimex.bean;

import java.io.Serializable;

/**
 * One gold-mall order (mall/orderList, mall/orderDetail). state: "-1" cancelled, "1" awaiting
 * payment, "2" awaiting shipment, "3" awaiting confirmation, "4" done. goodsPayType uses the goods
 * codes ("1" coins, "2" RMB, "3" either); coin and cash are the amounts; ship* is the consignee.
 */
public class OrderInfo implements Serializable {
    private String id;
    private String goodsImg;
    private String goodsName;
    private String code;
    /**
     * Compare this as a string, from "-1" (cancelled) to "4" (done). A value outside that set
     * matches no listed state.
     */
    private String state;
    private String goodsPayType;
    /**
     * Whether coin, cash or either one matters follows goodsPayType. With "3", both amounts may be
     * relevant.
     */
    private String coin;
    private String cash;
    /**
     * This is the quantity ordered, as text.
     */
    private String num;
    /**
     * The three ship* fields hold the consignee's name, address and phone, the same parts that an
     * AddressInfo holds.
     */
    private String shipUser;
    private String shipAddress;
    private String shipPhone;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getGoodsImg() {
        return goodsImg;
    }
    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }
    public String getGoodsName() {
        return goodsName;
    }
    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
    public String getGoodsPayType() {
        return goodsPayType;
    }
    public void setGoodsPayType(String goodsPayType) {
        this.goodsPayType = goodsPayType;
    }
    public String getCoin() {
        return coin;
    }
    public void setCoin(String coin) {
        this.coin = coin;
    }
    public String getCash() {
        return cash;
    }
    public void setCash(String cash) {
        this.cash = cash;
    }
    public String getNum() {
        return num;
    }
    public void setNum(String num) {
        this.num = num;
    }
    public String getShipUser() {
        return shipUser;
    }
    public void setShipUser(String shipUser) {
        this.shipUser = shipUser;
    }
    public String getShipAddress() {
        return shipAddress;
    }
    public void setShipAddress(String shipAddress) {
        this.shipAddress = shipAddress;
    }
    public String getShipPhone() {
        return shipPhone;
    }
    public void setShipPhone(String shipPhone) {
        this.shipPhone = shipPhone;
    }
}
