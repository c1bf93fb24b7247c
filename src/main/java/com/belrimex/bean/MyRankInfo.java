/*
 * Mutable holder of four string values with plain accessors and no defaults.
 */
package com.belrimex.bean;

public class MyRankInfo {
	private String friendSort;
	private String headImg;
	/**
	 * Every value here, num included, is kept as a String, so comparing two of them compares text:
	 * "10" sorts before "9" unless the caller parses them first.
	 */
	private String num;
	private String worldSort;

	public String getFriendSort() {
		return friendSort;
	}

	public void setFriendSort(String friendSort) {
		this.friendSort = friendSort;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getWorldSort() {
		return worldSort;
	}

	public void setWorldSort(String worldSort) {
		this.worldSort = worldSort;
	}

}
