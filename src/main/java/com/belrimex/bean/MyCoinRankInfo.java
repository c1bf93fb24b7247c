/*
 * Holds one user's coin total, avatar path and two rank positions, all as Strings with getters and
 * setters.
 */
package com.belrimex.bean;

public class MyCoinRankInfo {
    /**
     * user_golds : 996
     * headimgurl : upload/file/20170705145908.png
     * friend_gold_range : 1
     * work_gold_range : 6
     */

    private String user_golds;
    private String headimgurl;
    /**
     * A rank arrives as a string such as "1"; parse it before comparing, since as strings "10"
     * sorts before "9".
     */
    private String friend_gold_range;
    /**
     * Set and read separately from friend_gold_range; nothing here keeps the two ranks consistent,
     * and the sample shows 6 here beside 1 for the friend rank.
     */
    private String work_gold_range;

    public String getWork_gold_range() {
        return work_gold_range;
    }

    public void setWork_gold_range(String work_gold_range) {
        this.work_gold_range = work_gold_range;
    }

    public String getUser_golds() {
        return user_golds;
    }

    public void setUser_golds(String user_golds) {
        this.user_golds = user_golds;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getFriend_gold_range() {
        return friend_gold_range;
    }

    public void setFriend_gold_range(String friend_gold_range) {
        this.friend_gold_range = friend_gold_range;
    }
}
