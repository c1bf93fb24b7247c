/*
 * Holds six string settings with plain accessors. Each starts as "1" rather than null, so a getter
 * returns "1" for any value whose setter never ran.
 */
package com.belrimex.bean;

public class SettingsInfo {
	/**
	 * No setter checks its argument: passing null replaces the "1" default with null, and any
	 * value is stored as given.
	 */
	private String enable_push_uput="1";
	private String enable_push="1";
	private String enable_push_invite="1";
	private String enable_push_seize="1";
	private String enable_push_sput="1";
	private String enable_push_uget="1";
	/**
	 * Values are compared as text by whoever reads them, so "1" and "true" are different strings
	 * here.
	 */
	public void setEnable_push_uput(String enable_push_uput) {
		this.enable_push_uput = enable_push_uput;
	}
	public void setEnable_push(String enable_push) {
		this.enable_push = enable_push;
	}
	public void setEnable_push_invite(String enable_push_invite) {
		this.enable_push_invite = enable_push_invite;
	}
	public void setEnable_push_seize(String enable_push_seize) {
		this.enable_push_seize = enable_push_seize;
	}
	public void setEnable_push_sput(String enable_push_sput) {
		this.enable_push_sput = enable_push_sput;
	}
	public void setEnable_push_uget(String enable_push_uget) {
		this.enable_push_uget = enable_push_uget;
	}
	public String getEnable_push_uput() {
		return this.enable_push_uput;
	}
	public String getEnable_push() {
		return this.enable_push;
	}
	public String getEnable_push_invite() {
		return this.enable_push_invite;
	}
	public String getEnable_push_seize() {
		return this.enable_push_seize;
	}
	public String getEnable_push_sput() {
		return this.enable_push_sput;
	}
	public String getEnable_push_uget() {
		return this.enable_push_uget;
	}
	
}
