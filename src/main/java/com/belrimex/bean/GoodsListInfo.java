package com.belrimex.bean;

import java.io.Serializable;

/**
 * One gold-mall goods item, as listed by mall/goods and returned by mall/goodsDetail. It is passed
 * to PayActivity as the "goodsinfo" extra. payType: "1" coins only, "2" RMB only, "3" either.
 * total is the stock; coin and price are the unit prices in coins and RMB.
 */
public class GoodsListInfo implements Serializable {
    private String id;
    private String img;
    private String name;
    private String code;
    private String total;
    private String payType;
    private String coin;
    private String price;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getImg() {
        return img;
    }
    public void setImg(String img) {
        this.img = img;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getTotal() {
        return total;
    }
    public void setTotal(String total) {
        this.total = total;
    }
    public String getPayType() {
        return payType;
    }
    public void setPayType(String payType) {
        this.payType = payType;
    }
    public String getCoin() {
        return coin;
    }
    public void setCoin(String coin) {
        this.coin = coin;
    }
    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }
}
