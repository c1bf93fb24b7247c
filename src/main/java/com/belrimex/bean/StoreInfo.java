package com.belrimex.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A store (store/storeInfo and store/info). lat and lng come as strings; logo, img and images are
 * download ids; isActivity is "0" when the store runs no activity; the urls are its VR, activity
 * and live pages.
 */
public class StoreInfo implements Serializable {
    private String name;
    private String address;
    private String phone;
    private String info;
    private String logo;
    private String img;
    private List<String> images;
    private String lat;
    private String lng;
    private String isActivity;
    private String activityInfo;
    private String actUrl;
    private String vrUrl;
    private String liveUrl;
    private TriggerSourceBean triggerSource;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getInfo() {
        return info;
    }

    public String getLogo() {
        return logo;
    }

    public String getImg() {
        return img;
    }

    public List<String> getImages() {
        return images;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getIsActivity() {
        return isActivity;
    }

    public String getActivityInfo() {
        return activityInfo;
    }

    public String getActUrl() {
        return actUrl;
    }

    public String getVrUrl() {
        return vrUrl;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public TriggerSourceBean getTriggerSource() {
        return triggerSource;
    }

    /**
     * What claiming costs (also the answer of userGoods/getTriggerSource). Each is* flag is "1"
     * when that cost applies and "0" when not; a flag the server leaves out stays "0".
     */
    public static class TriggerSourceBean implements Serializable {
        private String isCoin = "0";
        private String isGoods = "0";
        private String isStrength = "0";
        private String coinNum;
        private String strengthNum;
        private String goodsNum;
        private String goodsName;

        public String getIsCoin() {
            return isCoin;
        }

        public String getIsGoods() {
            return isGoods;
        }

        public String getIsStrength() {
            return isStrength;
        }

        public String getCoinNum() {
            return coinNum;
        }

        public String getStrengthNum() {
            return strengthNum;
        }

        public String getGoodsNum() {
            return goodsNum;
        }

        public String getGoodsName() {
            return goodsName;
        }
    }
}
