/*
 * Read-only view: the package-private fields have no setters, so only code in this package or
 * reflection writes them.
 */
package com.belrimex.bean;

public class RankInfo {
	String headimgurl;
	String counts="0";
	public String getHeadimgurl() {
		return headimgurl;
	}

	/**
	 * Yields "0" when counts is null or empty, so this never returns null or "".
	 */
	public String getCounts() {
		if (counts == null || counts.length() == 0) {
			return "0";
		}
		return counts;
	}

	public String getFriend_id() {
		return friend_id;
	}

	/**
	 * Falls back to number when nickname is null or empty; that fallback may itself be null.
	 */
	public String getNickname() {
		if (nickname == null || nickname.length() == 0) {
			return number;
		}
		return nickname;
	}

	public String getNumber() {
		return number;
	}

	String friend_id;
	String nickname;
	String number;
}
