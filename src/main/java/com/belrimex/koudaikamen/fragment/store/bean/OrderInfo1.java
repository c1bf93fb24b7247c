/*
 * Holds the same eleven order values as OrderInfo in private string fields with setters and
 * getters, except that address is a plain string instead of a nested entity, so no inner object or
 * enclosing reference is involved.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

import java.io.Serializable;

/**
 * Sharing field names with OrderInfo does not make the two interchangeable; converting between
 * them means copying each value and deciding how the address entity maps to a single string.
 */
public class OrderInfo1 implements Serializable{
    private String coins;
    private String name;
    private String pic;
    private String merchant;
    private String tel;
    private String good_name;
    private String gold_price;
    private String pro_price;
    private String price;
    /**
     * All fields start as null, so getAddress returns null until setAddress runs, and a string
     * comparison on it should call equals on the other operand.
     */
    private String address;
    private String good_id;

    public void setPro_price(String pro_price) {
        this.pro_price = pro_price;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setGold_price(String gold_price) {
        this.gold_price = gold_price;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setGood_id(String good_id) {
        this.good_id = good_id;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setGood_name(String good_name) {
        this.good_name = good_name;
    }

    public String getPro_price() {
        return pro_price;
    }

    public String getAddress() {
        return address;
    }

    public String getCoins() {
        return coins;
    }

    public String getPrice() {
        return price;
    }

    public String getGold_price() {
        return gold_price;
    }

    public String getName() {
        return name;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getTel() {
        return tel;
    }

    public String getGood_id() {
        return good_id;
    }

    public String getPic() {
        return pic;
    }

    public String getGood_name() {
        return good_name;
    }
}
