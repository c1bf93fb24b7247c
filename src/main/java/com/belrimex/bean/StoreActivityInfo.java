package com.belrimex.bean;

/**
 * One row of activity/getStoreAct: a store's activity. type "6" is a combination exchange and "9" a
 * VR activity (vrUrl).
 */
public class StoreActivityInfo {
    private String id;
    private String type;
    private String name;
    private String beginTime;
    private String endTime;
    private String vrUrl;
    private StoreBean store;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getVrUrl() {
        return vrUrl;
    }

    public StoreBean getStore() {
        return store;
    }

    /**
     * The store running the activity; img is a download id.
     */
    public static class StoreBean {
        private String name;
        private String img;

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }
    }
}
