/*
 * Serializable wrapper around a list of ImagesEntity items.
 */
package com.belrimex.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ArInfo implements Serializable{
    /**
     * Starts as an empty list, so getImages returns a non-null list unless setImages is given
     * null.
     */
    private ArrayList<ImagesEntity> images=new ArrayList<>();

    public void setImages(ArrayList<ImagesEntity> images) {
        this.images = images;
    }

    public ArrayList<ImagesEntity> getImages() {
        return images;
    }

}
