/*
 * Plain serializable holder for one advertisement's id, title, photo, type, keyword and link, each
 * a String with its own getter and setter.
 */
package com.belrimex.bean;

import java.io.Serializable;

/**
 * 广告实体
 */
public class AdInfo implements Serializable{
    /**
     * No field has a default, so each one reads as null until its setter runs.
     */
    private String ad_id;
    private String ad_title;
    private String ad_photo;
    /**
     * Kept as a String; nothing in this class restricts which type values are allowed.
     */
    private String ad_type;
    private String ad_keyword;
    /**
     * Stored as given; the class does not check that it is non-null or well formed.
     */
    private String ad_linkurl;

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public String getAd_title() {
        return ad_title;
    }

    public void setAd_title(String ad_title) {
        this.ad_title = ad_title;
    }

    public String getAd_photo() {
        return ad_photo;
    }

    public void setAd_photo(String ad_photo) {
        this.ad_photo = ad_photo;
    }

    public String getAd_type() {
        return ad_type;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public String getAd_keyword() {
        return ad_keyword;
    }

    public void setAd_keyword(String ad_keyword) {
        this.ad_keyword = ad_keyword;
    }

    public String getAd_linkurl() {
        return ad_linkurl;
    }

    public void setAd_linkurl(String ad_linkurl) {
        this.ad_linkurl = ad_linkurl;
    }
}
