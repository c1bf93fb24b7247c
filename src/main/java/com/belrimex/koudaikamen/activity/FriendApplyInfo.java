package com.belrimex.koudaikamen.activity;

import java.io.Serializable;

/**
 * An incoming friend application from social/friendApplyList: id is the application's own id
 * (sent back as applyId), userId the applicant's user id.
 */
public class FriendApplyInfo implements Serializable {

	private String id;
	private String userId;
	private String headImg;
	private String nickName;

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getHeadImg() {
		return headImg;
	}

	public String getNickName() {
		return nickName;
	}
}
