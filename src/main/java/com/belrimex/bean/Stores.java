package com.belrimex.bean;

import java.io.Serializable;

/**
 * A store point of activity/indexMap. lat and lng are numbers; mapImg is the download id of the
 * map icon and mapImgMime its type ("image/gif" icons are animated).
 */
public class Stores implements Serializable {
    private String id;
    private String name;
    private double lat;
    private double lng;
    private String mapImg;
    private String mapImgMime;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getMapImg() {
        return mapImg;
    }

    public String getMapImgMime() {
        return mapImgMime;
    }
}
