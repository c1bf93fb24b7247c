package com.belrimex.bean;

import java.io.Serializable;

/**
 * One claimed item. cateCode "jb" means coins ("" for the guide's hand-made item); num is a whole
 * number as a string; goodsImg is a download id; begin and end bound its validity (end may be
 * absent); detailUrl is its detail page.
 */
public class GoodsInfo implements Serializable {
    private String goodsId;
    private String cateCode = "";
    private String num;
    private String goodsName;
    private String goodsImg;
    private String info;
    private String begin;
    private String end;
    private String detailUrl;

    public String getGoodsId() {
        return goodsId;
    }

    public String getCateCode() {
        return cateCode;
    }

    public String getNum() {
        return num;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getBegin() {
        return begin;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public String getEnd() {
        return end;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
