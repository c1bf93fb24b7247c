package com.belrimex.bean;

import java.util.ArrayList;

/**
 * A user's profile as /mkm/api/home/userInfo (own) and /mkm/api/social/userInfo (others) answer
 * it; the own profile is kept by LocalData under "LoginInfo". bindQQ / bindWeixin / bindWeibo are
 * "1" while that account is bound; sex "1" is male; coin, goodsNum and vipNum are counts as
 * strings; interests are the chosen labels; need_novice_boot (own) is "1" while the first-use
 * guide is due, and LocalData.getUserInfo reads it from the kept entry.
 */
public class MyUserInfo {
	private String id;
	private String account;
	private String nickName;
	private String headImg;
	private String sex;
	private String birthday;
	private String email;
	private String city;
	private String coin;
	private String goodsNum;
	private String vipNum;
	private String bindQQ;
	private String bindWeixin;
	private String bindWeibo;
	private String need_novice_boot;
	private ArrayList<LabelInfo> interests = new ArrayList<LabelInfo>();

	public String getId() {
		return id;
	}
	public String getAccount() {
		return account;
	}
	public String getNickName() {
		return nickName;
	}
	public String getHeadImg() {
		return headImg;
	}
	public String getSex() {
		return sex;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getEmail() {
		return email;
	}
	public String getCity() {
		return city;
	}
	public String getCoin() {
		return coin;
	}
	public String getGoodsNum() {
		return goodsNum;
	}
	public String getVipNum() {
		return vipNum;
	}
	public String getBindQQ() {
		return bindQQ;
	}
	public void setBindQQ(String bindQQ) {
		this.bindQQ = bindQQ;
	}
	public String getBindWeixin() {
		return bindWeixin;
	}
	public void setBindWeixin(String bindWeixin) {
		this.bindWeixin = bindWeixin;
	}
	public String getBindWeibo() {
		return bindWeibo;
	}
	public void setBindWeibo(String bindWeibo) {
		this.bindWeibo = bindWeibo;
	}
	public ArrayList<LabelInfo> getInterests() {
		return interests;
	}
}
