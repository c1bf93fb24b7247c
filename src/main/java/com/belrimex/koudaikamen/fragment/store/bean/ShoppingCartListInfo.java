/*
 * Carries one shopping-cart row. Every descriptive field, prices, counts and end time included, is
 * a string that starts empty, so callers must parse numbers themselves. The two flags ischeck and
 * setview hold list-screen state and start false.
 */
package com.belrimex.koudaikamen.fragment.store.bean;

import java.io.Serializable;

/**
 * Serializable lets a row be written to an object stream or put into a Bundle or Intent extra.
 * Every field here is a String or a boolean, so the whole row is written.
 */
public class ShoppingCartListInfo implements Serializable {
    public String cert_id = "";
    public String good_id = "";
    public String pic = "";
    public String name = "";
    public String volum = "";
    public String number = "";
    public String is_active = "";
    public String end_at = "";
    public String amount = "";
    public String sale_price = "";
    public String original_price = "";
    /**
     * Unlike the string fields, both flags have package access. Code outside this package reaches
     * them only through the is/set accessors below.
     */
    boolean ischeck = false;
    boolean setview = false;


    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public boolean isSetview() {
        return setview;
    }

    public void setSetview(boolean setview) {
        this.setview = setview;
    }


    public String getCert_id() {
        return cert_id;
    }

    public void setCert_id(String cert_id) {
        this.cert_id = cert_id;
    }

    public String getGood_id() {
        return good_id;
    }

    public void setGood_id(String good_id) {
        this.good_id = good_id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVolum() {
        return volum;
    }

    public void setVolum(String volum) {
        this.volum = volum;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getIs_active() {
        return is_active;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }

    public String getEnd_at() {
        return end_at;
    }

    public void setEnd_at(String end_at) {
        this.end_at = end_at;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSale_price() {
        return sale_price;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }
}
