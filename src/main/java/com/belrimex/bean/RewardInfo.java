package com.belrimex.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * activity/clickStore: the goods a store gave.
 */
public class RewardInfo implements Serializable {
    private ArrayList<GoodsBean> goods;

    public ArrayList<GoodsBean> getGoods() {
        return goods;
    }

    /**
     * One reward item: goodsImg is a download id, begin and end bound its validity and detailUrl
     * is its detail page.
     */
    public static class GoodsBean implements Serializable {
        private String goodsName;
        private String goodsImg;
        private String info;
        private String begin;
        private String end;
        private String detailUrl;

        public String getGoodsName() {
            return goodsName;
        }

        public String getGoodsImg() {
            return goodsImg;
        }

        public String getInfo() {
            return info;
        }

        public String getBegin() {
            return begin;
        }

        public String getEnd() {
            return end;
        }

        public String getDetailUrl() {
            return detailUrl;
        }
    }
}
