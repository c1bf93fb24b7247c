/*
 * Serializable holder of four string values with plain accessors, all starting null.
 */
package com.belrimex.bean;

import java.io.Serializable;

public class RegAndLogInfo implements Serializable{
	/**
	 * isComplete and successLogin are kept as text, so any flag test on them compares strings, not
	 * booleans.
	 */
	private String isComplete;
	private String token;
	private String userid;
	private String successLogin;
	public void setIsComplete(String isComplete) {
		this.isComplete = isComplete;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getIsComplete() {
		return this.isComplete;
	}
	public String getToken() {
		return this.token;
	}
	public String getUserid() {
		return this.userid;
	}
	public String getSuccessLogin() {
		return successLogin;
	}
	public void setSuccessLogin(String successLogin) {
		this.successLogin = successLogin;
	}
	
}
