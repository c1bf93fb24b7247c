/*
 * Serializable friend entry holding id, counts, nickname, avatar path and number, all Strings with
 * non-null defaults. getNickname falls back to the number when the nickname is empty, so a friend
 * without a nickname is shown by number.
 */
package com.belrimex.bean;

import com.belrimex.util.StringUtils;

import java.io.Serializable;

/**
 * 我的好友
 */
public class ListEntity implements Serializable {

    /**
     * friend_id : 33
     * count_cards : 12
     * headimgurl : upload/file/20170705145908.png
     * count_jb : 996
     */
    private String friend_id = "";
    /**
     * Counts default to "0" and text fields to "", so an entry whose setters never run still
     * yields parseable zeros and empty text.
     */
    private String count_cards = "0";
    private String nickname = "";
    private String headimgurl = "";
    private String count_jb = "0";
    private String count_goods = "0";
    private String number = "";

    public void setCount_jb(String count_jb) {
        this.count_jb = count_jb;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCount_goods() {
        return count_goods;
    }

    public void setCount_goods(String count_goods) {
        this.count_goods = count_goods;
    }

    public String getCount_jb() {
        return count_jb;
    }

    public void setFriend_id(String friend_id) {
        this.friend_id = friend_id;
    }

    public void setCount_cards(String count_cards) {
        this.count_cards = count_cards;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getFriend_id() {
        return friend_id;
    }

    public String getCount_cards() {
        return count_cards;
    }

    /**
     * When StringUtils.isEmpty reports the nickname empty, this returns getNumber() instead. For
     * example, nickname "" with number "242" gives "242"; if both are empty, the empty number
     * comes back.
     */
    public String getNickname() {
        return !StringUtils.isEmpty(nickname)?nickname:getNumber();
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
