/*
 * Pairs a string identifier with an int count; putCount reads 0 when never set, while userGoodsId
 * stays null.
 */
package com.belrimex.bean;

public class PushGoodsInfo {

	private String userGoodsId;
	private int putCount;

	public String getUserGoodsId() {
		return userGoodsId;
	}

	public void setUserGoodsId(String userGoodsId) {
		this.userGoodsId = userGoodsId;
	}

	public int getPutCount() {
		return putCount;
	}

	public void setPutCount(int putCount) {
		this.putCount = putCount;
	}

}
