/*
 * Read-only holder for goods and coins totals as Strings; it has getters but no setters.
 */
package com.belrimex.bean;

public class CoinsInfo {
    /**
     * goods : 10000
     * coins : 10000
     */

    private String goods;
    private String coins;

    public String getGoods() {
        return goods;
    }

    public String getCoins() {
        return coins;
    }

}
