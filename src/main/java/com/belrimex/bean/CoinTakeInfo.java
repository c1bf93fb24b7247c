package com.belrimex.bean;

import java.io.Serializable;

/**
 * One entry of the coin log (home/coinLog): what happened (info), type "1" for coins gained and
 * anything else for coins spent, and the number of coins.
 */
public class CoinTakeInfo implements Serializable {
    private String info;
    private String type;
    private String num;

    public String getInfo() {
        return info;
    }
    public void setInfo(String info) {
        this.info = info;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getNum() {
        return num;
    }
    public void setNum(String num) {
        this.num = num;
    }
}
