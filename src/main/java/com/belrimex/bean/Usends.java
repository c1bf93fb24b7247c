package com.belrimex.bean;

import java.io.Serializable;

/**
 * Goods another user sent; headImg is the full URL of the sender's head image.
 */
public class Usends implements Serializable {
    private String id;
    private String headImg;

    public String getId() {
        return id;
    }

    public String getHeadImg() {
        return headImg;
    }
}
