/*
 * Serializable holder of three string values with plain accessors.
 */
package com.belrimex.bean;

import java.io.Serializable;

public class RewardInfo_up implements Serializable {
	private String goods_id;
	private String reward_goods_id;
	/**
	 * nums is stored as text and starts null, so a caller must handle null and parse it before
	 * doing any arithmetic.
	 */
	private String nums;
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getReward_goods_id() {
		return reward_goods_id;
	}
	public void setReward_goods_id(String reward_goods_id) {
		this.reward_goods_id = reward_goods_id;
	}
	public String getNums() {
		return nums;
	}
	public void setNums(String nums) {
		this.nums = nums;
	}

}
