package com.belrimex.bean;

import java.util.List;

/**
 * One combination-exchange recipe (activity/getGroupGoods, getGroupGoodsById): the materials it
 * takes, the reward goods it gives (goodsImg, goodsName, goodsNum left in stock), whether the user
 * can exchange now (canGroup "0" = no), the seconds until it ends, and info, the rules page.
 */
public class ZuHe {
    private String id;
    private String activityName;
    private String progress;
    private String info;
    private String canGroup;
    private long seconds;
    private String goodsImg;
    private String goodsName;
    private String goodsNum;
    private String goodsInfo = "";
    private String goodsSource = "";
    private List<MaterialsInfo> materials;

    public String getId() {
        return id;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getProgress() {
        return progress;
    }

    public String getInfo() {
        return info;
    }

    public String getCanGroup() {
        return canGroup;
    }

    public long getSeconds() {
        return seconds;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public String getGoodsInfo() {
        return goodsInfo;
    }

    public String getGoodsSource() {
        return goodsSource;
    }

    public List<MaterialsInfo> getMaterials() {
        return materials;
    }

    /**
     * One material: num is how many the recipe takes and userNum how many the user owns (whole
     * numbers as strings); goodsImgGray is the greyed image shown while short ("" when none).
     */
    public static class MaterialsInfo {
        private String goodsName;
        private String num;
        private String userNum;
        private String goodsImg;
        private String goodsImgGray = "";
        private String goodsInfo = "";
        private String goodsSource = "";

        public String getGoodsName() {
            return goodsName;
        }

        public String getNum() {
            return num;
        }

        public String getUserNum() {
            return userNum;
        }

        public String getGoodsImg() {
            return goodsImg;
        }

        public String getGoodsImgGray() {
            return goodsImgGray;
        }

        public String getGoodsInfo() {
            return goodsInfo;
        }

        public String getGoodsSource() {
            return goodsSource;
        }
    }
}
