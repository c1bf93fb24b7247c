/*
 * One world leaderboard entry, kept as strings with getters only; two getters replace blank values
 * with fallbacks.
 */
package com.belrimex.bean;

import java.io.Serializable;

/**
 * 世界排行榜信息
 */
public class WorldRankInfo implements Serializable{
	String number;
	String user_id;
	String is_friend;
	String is_me;
	String headimgurl;
	String counts;
	String nickname;
	
	
	public String getNumber() {
		return number;
	}
	public String getUser_id() {
		return user_id;
	}
	public String getIs_friend() {
		return is_friend;
	}
	public String getIs_me() {
		return is_me;
	}
	public String getHeadimgurl() {
		return headimgurl;
	}
	public String getCounts() {
		// A null or empty count reads as "0".
		return (counts==null || counts.length()==0) ? "0" : counts;
	}
	/**
	 * Returns the same user_id as getUser_id.
	 */
	public String getFriend_id() {
		return user_id;
	}
	public String getNickname() {
		// A blank nickname falls back to the rank number.
		return (nickname!=null && nickname.length()!=0) ? nickname : number;
	}
}
