/*
 * Serializable container for four lists of map content: fictitiousPoints of Goods, stores,
 * userPushes and vrActs. Each list is null until its setter runs, so readers must check before
 * iterating.
 */
package com.belrimex.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MapInfo implements Serializable {

    /**
     * Element type is Goods, the same type name used in several other places; its fields come from
     * the Goods class, not from this list's name.
     */
    private ArrayList<Goods> fictitiousPoints;
    private ArrayList<Stores> stores;
    /**
     * Holds Uputs elements; replaced wholesale by setUserPushes rather than appended to.
     */
    private ArrayList<Uputs> userPushes;
    private ArrayList<VrActs> vrActs;

    public ArrayList<VrActs> getVrActs() {
        return vrActs;
    }

    public void setVrActs(ArrayList<VrActs> vrActs) {
        this.vrActs = vrActs;
    }

    public ArrayList<Goods> getFictitiousPoints() {
        return fictitiousPoints;
    }

    public void setFictitiousPoints(ArrayList<Goods> fictitiousPoints) {
        this.fictitiousPoints = fictitiousPoints;
    }

    public ArrayList<Stores> getStores() {
        return stores;
    }

    public void setStores(ArrayList<Stores> stores) {
        this.stores = stores;
    }

    public ArrayList<Uputs> getUserPushes() {
        return userPushes;
    }

    public void setUserPushes(ArrayList<Uputs> userPushes) {
        this.userPushes = userPushes;
    }

}
