/*
 * Holds five string values with plain accessors, all starting null. It has no successLogin field
 * but adds deviceType and deviceid.
 */
package com.belrimex.bean;

/**
 * Does not implement Serializable, so unlike RegAndLogInfo an instance cannot pass through Java
 * object serialization as it is.
 */
public class RegisterInfo {
	private String isComplete;
	private String token;
	private String userid;
	private String deviceType;
	private String deviceid;
	public String getDeviceid() {
		return deviceid;
	}
	
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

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
	
}
