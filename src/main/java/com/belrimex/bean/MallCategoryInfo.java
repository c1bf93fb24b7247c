package com.belrimex.bean;

import java.io.Serializable;

/**
 * One gold-mall category from mall/cate: its name, image id and the code sent as "cateCode".
 */
public class MallCategoryInfo implements Serializable {
    private String name;
    private String img;
    private String code;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getImg() {
        return img;
    }
    public void setImg(String img) {
        this.img = img;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
}
