/*
 * Serializable holder of five strings with plain accessors, plus a checked flag that starts false
 * and is set independently of them.
 */
package com.belrimex.bean;

import java.io.Serializable;

public class TuiJianInfo implements Serializable {

	private String user_id;
	// 推荐卡用户ID
	private String user_card_id;
	/**
	 * is_has_card is text, not a boolean, so a test for it compares strings and must handle null,
	 * its starting value.
	 */
	private String is_has_card;
	private String headimgurl;
	private String nickname;

	/**
	 * With setChecked this forms a JavaBeans property named checked; it is the only value here
	 * that has a default.
	 */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * A primitive boolean, so it can never be null, unlike every string field here.
	 */
	private boolean checked = false;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_card_id(String user_card_id) {
		this.user_card_id = user_card_id;
	}

	public void setIs_has_card(String is_has_card) {
		this.is_has_card = is_has_card;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUser_id() {
		return this.user_id;
	}

	public String getUser_card_id() {
		return this.user_card_id;
	}

	public String getIs_has_card() {
		return this.is_has_card;
	}

	public String getHeadimgurl() {
		return this.headimgurl;
	}

	public String getNickname() {
		return this.nickname;
	}

}
