/*
 * Holds one banner: the image to show and the redirect that a tap follows.
 */
package com.belrimex.bean;

import java.io.Serializable;

/**
 * One banner from common/focus. redirectType "0" opens nothing; "1" and "2" open
 * redirectContent as a web page.
 */
public class BannerImageInfo implements Serializable {
    private String img;
    private String redirectType;
    /**
     * This is read as a web address only when redirectType is "1" or "2". With "0" its value goes
     * unused.
     */
    private String redirectContent;

    public String getImg() {
        return img;
    }
    public void setImg(String img) {
        this.img = img;
    }
    public String getRedirectType() {
        return redirectType;
    }
    public void setRedirectType(String redirectType) {
        this.redirectType = redirectType;
    }
    public String getRedirectContent() {
        return redirectContent;
    }
    public void setRedirectContent(String redirectContent) {
        this.redirectContent = redirectContent;
    }
}
