package com.belrimex.bean;

import java.io.Serializable;

/**
 * A user from social/nearBy or social/myFriend: distance is whole metres as text, isFriend "1" for a friend.
 */
public class NearByPersonInfo implements Serializable {

	private String id;
	private String headImg;
	private String nickName;
	private String distance;
	private String isFriend;
	private String account;

	public String getId() {
		return id;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getNickName() {
		return nickName;
	}

	public String getDistance() {
		return distance;
	}

	public String getIsFriend() {
		return isFriend;
	}

	public String getAccount() {
		return account;
	}
}
