package com.belrimex.bean;

import java.io.Serializable;

/**
 * A goods point of activity/indexMap (fictitiousPoints). lat and lng come as strings; container is
 * the download id of the point's icon and containerMime its type.
 */
public class Goods implements Serializable {
    private String id;
    private String lat;
    private String lng;
    private String container;
    private String containerMime;
    private TriggerSource triggerSource;

    public String getId() {
        return id;
    }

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

    public TriggerSource getTriggerSource() {
        return triggerSource;
    }

    /**
     * What claiming the point costs. Each is* flag is "1" when that cost applies and "0" when not;
     * a flag the server leaves out stays "0".
     */
    public static class TriggerSource implements Serializable {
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
