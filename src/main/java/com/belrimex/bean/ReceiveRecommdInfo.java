package com.belrimex.bean;

/**
 * A recommended membership card: the store's logo, name, address and phone, and the recommender's nickname.
 */
public class ReceiveRecommdInfo {

	private String logo;
	private String name;
	private String address;
	private String tel;
	private String nickname;

	public String getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getNickname() {
		return nickname;
	}
}
