package com.belrimex.bean;

import java.io.Serializable;

/**
 * A point where a user hid goods (activity/indexMap userPushes). lat and lng come as strings.
 */
public class Uputs implements Serializable {
    private String id;
    private String lat;
    private String lng;

    public String getId() {
        return id;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
