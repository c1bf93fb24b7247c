package com.belrimex.bean;

/**
 * One row of a goods or coin ranking: num is the count ranked on, sort the rank, isFriend "1" for a friend.
 */
public class RankWordInfo {

	private String userId;
	private String headImg;
	private String nickName;
	private String num;
	private String sort;
	private String isFriend;

	public String getUserId() {
		return userId;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getNickName() {
		return nickName;
	}

	public String getNum() {
		return num;
	}

	public String getSort() {
		return sort;
	}

	public String getIsFriend() {
		return isFriend;
	}
}
