package com.belrimex.bean;

import java.io.Serializable;

/**
 * A VR point of activity/indexMap. lat and lng come as strings; container is the download id of
 * the icon, containerMime its type, and url the page the point opens.
 */
public class VrActs implements Serializable {
    private String lat;
    private String lng;
    private String container;
    private String containerMime;
    private String url;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getContainer() {
        return container;
    }

    public String getContainerMime() {
        return containerMime;
    }

    public String getUrl() {
        return url;
    }
}
