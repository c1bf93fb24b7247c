package com.belrimex.bean;

import java.util.ArrayList;

/**
 * The goods a claim gave the user (clickPoint, getUserPush, getTimeGoods, addGroupGoods, getArGoods).
 */
public class GetGoodsInfo {
    private ArrayList<GoodsInfo> goods;

    public ArrayList<GoodsInfo> getGoods() {
        return goods;
    }
}
