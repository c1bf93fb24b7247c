/*
 * Holds four independent string values, each read and written only through its own getter and
 * setter, with no checks, defaults or conversion applied on the way in or out.
 */
package com.belrimex.bean;

public class MyGoodRankInfo {

	/**
	 * Every field starts as null and stays null until its setter runs, so callers must null-check
	 * before using any value.
	 */
	private String friend_goods_range;
	private String headimgurl;
	private String user_goods;
	private String work_goods_range;

	public String getFriend_goods_range() {
		return friend_goods_range;
	}

	public void setFriend_goods_range(String friend_goods_range) {
		this.friend_goods_range = friend_goods_range;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getUser_goods() {
		return user_goods;
	}

	public void setUser_goods(String user_goods) {
		this.user_goods = user_goods;
	}

	public String getWork_goods_range() {
		return work_goods_range;
	}

	public void setWork_goods_range(String work_goods_range) {
		this.work_goods_range = work_goods_range;
	}

}
